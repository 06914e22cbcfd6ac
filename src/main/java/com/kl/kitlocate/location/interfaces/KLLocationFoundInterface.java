/*
 * Callback contract for location results: implementers supply foundLocation, which takes a
 * KLLocationValue, and noLocationFound, which takes no arguments.
 */
package com.kl.kitlocate.location.interfaces;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.class_interface.KLLocationValue;

/**
 * The interface for location reception.
 */
@KitLocateInterface
public interface KLLocationFoundInterface {
    @KitLocateInterface
    void foundLocation(KLLocationValue location);
    @KitLocateInterface
    void noLocationFound();
}
