package unnamed;

import java.util.concurrent.Semaphore;

/**
 * Locks shared by the library's threads. Each is a semaphore with one permit, so a lock taken on
 * one thread may be released on another, as the init, sync and service paths do.
 */
public class SyncState {

    /**
     * Held by a location iteration of the service; drained and released around each run.
     */
    public static final Semaphore iterationSemaphore = new Semaphore(1);

    /**
     * Guards the service's active flag and its start, stop and restart.
     */
    public static final Semaphore stateSemaphore = new Semaphore(1);

    /**
     * Held by initKitLocate, forced calls and tracking requests while they decide on the service.
     */
    public static final Semaphore receiverLock = new Semaphore(1);

    /**
     * Taken when a changed key is applied to a tracking request.
     */
    public static final Semaphore reinitLock = new Semaphore(1);

    /**
     * Held from an init verification until its result is reported.
     */
    public static final Semaphore satelliteLock = new Semaphore(1);

    /**
     * Taken while the library shuts down.
     */
    public static final Semaphore screenLock = new Semaphore(1);

    /**
     * Taken when a location is handed on and released once the features have it.
     */
    public static final Semaphore serviceLock = new Semaphore(1);

    /**
     * The wake lock a user of the library holds, if any.
     */
    public static WakeLockTask wakeTask = null;
}
