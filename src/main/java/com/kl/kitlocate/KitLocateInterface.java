package com.kl.kitlocate;

/**
 * Marks the library's public surface: the types and members that callers outside the library use.
 * It carries no behaviour.
 */
public @interface KitLocateInterface {
}
