/*
 * Coordinates location requests across packages. Requests queue in pendingRequests, and the head
 * counts as the one in progress until stopRequest removes it. The queue and the package handling
 * are guarded by one reentrant lock. Acknowledgements, listeners and sessions live in thread-safe
 * lists, and adding a listener or session signals the ProcessManager built around this instance.
 * startRequest acknowledges a request, queues it unless one of the same origin is already queued,
 * and starts the scheduler; stopRequest dequeues, reports, and clears the three lists once the
 * queue is empty.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class LocationService {

    //region Members
    private final ThreadSafeList<ExtraAck> requestStore;
    private final ThreadSafeList<ExtraParameters> listenerStore;
    private final ThreadSafeList<MasterSlaveState> sessionStore;
    /**
     * Plain list guarded by lock; index 0 is the request in progress.
     */
    private final ArrayList<ExtraProcess> pendingRequests;
    private final ProcessManager scheduler;
    private final Lock lock;
    //endregion Members

    //region Constructor
    public LocationService() {
        requestStore = new ThreadSafeList<>();
        listenerStore = new ThreadSafeList<>();
        sessionStore = new ThreadSafeList<>();
        pendingRequests = new ArrayList<>();
        scheduler = new ProcessManager(this);
        lock = new ReentrantLock();
    }
    //endregion Constructor

    //region Properties

    public final ThreadSafeList<ExtraAck> getRequestStore() {
        return requestStore;
    }

    public final ThreadSafeList<ExtraParameters> getListenerStore() {
        return listenerStore;
    }

    public final ThreadSafeList<MasterSlaveState> getSessionStore() {
        return sessionStore;
    }

    //endregion Properties

    //region Methods
    private void clearStores() {
        listenerStore.clear();
        requestStore.clear();
        sessionStore.clear();
    }
    /**
     * Clears the three stores but leaves pendingRequests untouched.
     */
    public final void reset() {
        clearStores();
    }

    public final void onPackageChanged(Context context, PrefsStore prefs, String package_name) {
        lock.lock();
        try {
            // Nothing happens when no state is stored.
            MasterSlaveState state = MasterSlaveState.load(prefs);

            if (state != null) {
                boolean has_master = false;

                if (state.getMaster() != null) {
                    // A change to the master's package deactivates the master and broadcasts a
                    // package-removed process with action 1. Otherwise the first slave with that
                    // package name is removed and the state saved; nothing is saved when no slave
                    // matches.
                    if (state.getMaster().getPackageName().equals(package_name)) {
                        has_master = true;
                    }
                }

                if (has_master) {
                    prefs.setBoolean(KLConstants.MASTER_ACTIVE, false);
                    sendAction(context, new ExtraProcess(package_name, LocationRequestHandler.RequestKind.PACKAGE_REMOVE_OR_CHANGED_OR_SHUTDOWN_OR_NO_PERMISSIONS.getValue(), true, new IterationInput(false, false, new KLLocationValue(context), new HashMap<>())), 1);
                } else {
                    boolean has_slave = false;
                    int index = 0;
                    if (state.getSlaves() != null) {
                        for (; index < state.getSlaves().size(); index++) {
                            if (((ExtraParameters) state.getSlaves().get(index)).getPackageName().equals(package_name)) {
                                has_slave = true;
                                break;
                            }
                        }

                        if (has_slave) {
                            state.getSlaves().remove(index);
                            state.store(prefs);
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private void logEvent(ExtraBaseObject ack, final String event) {
    }
    /**
     * Unlike the other two stores, adding a request does not signal the scheduler.
     */
    public final void addRequest(ExtraAck ack) {
        requestStore.add(ack);
    }

    public final void addListener(ExtraParameters listener) {
        listenerStore.add(listener);
        scheduler.signal();
    }

    public final void addSession(MasterSlaveState session) {
        sessionStore.add(session);
        scheduler.signal();
    }

    public final boolean rejectListener(Context context, PrefsStore prefs, ExtraParameters listener) {
        // Uses tryLock, so when another thread holds the lock nothing is changed or sent and false
        // is returned.
        boolean run_lock = lock.tryLock();
        if (run_lock) {
            try {
                prefs.setBoolean(KLConstants.MASTER_ACTIVE, false);
                sendAction(context, new ExtraProcess(listener.getId(), LocationRequestHandler.RequestKind.NOT_MABSUT_OR_RESCUE.getValue(), true, new IterationInput(false, false, new KLLocationValue(), new HashMap<>())), 1);
            } finally {
                lock.unlock();
            }
        }
        return run_lock;
    }

    public final ExtraProcess getCurrentRequest()
    {
        lock.lock();
        try {
            // Requires a queued request, since get(0) on an empty list throws
            // IndexOutOfBoundsException.
            return pendingRequests.get(0);
        } finally {
            lock.unlock();
        }
    }

    public final void stopRequest(PrefsStore prefs, long startTime, String finish_reason)
    {
        lock.lock();
        try {
            // Removes the head as the request being stopped. For reason done, two requests left
            // and 1500 ms elapsed, the report reads Stop(done)(2)(1500).
            pendingRequests.remove(0);
            long elapsed = (LocateHelper.now() - startTime);

            prefs.report("PER_MASTER_SLAVE",
                "Stop("
                + finish_reason + ")"
                + (("(" + pendingRequests.size() + ")"))
                + ("(" + elapsed + ")")
                , KLConstants.MASTER_SLAVE_LOG);
            // Stores are cleared only once no request remains, so requests still queued keep them.
            if (pendingRequests.isEmpty()) {
                clearStores();
            }
        } finally {
            lock.unlock();
        }
    }

    public final void startRequest(PrefsStore prefs, ExtraProcess process) {
        lock.lock();
        try {
            ExtraAck ack = new ExtraAck(prefs, process);
            // The acknowledgement is broadcast with action 2 even for a request that is then
            // skipped as a duplicate.
            sendAction(prefs.getContext(), ack, 2);

            boolean run_request = true;
            for (ExtraProcess id : pendingRequests) {
                if (process.isSameOrigin(id)) {
                    run_request = false;
                    break;
                }
            }

            if (run_request) {
                // add to list
                pendingRequests.add(process);
                long now = LocateHelper.now(); // After add
                // startProcess runs while the lock is still held; because the lock is reentrant,
                // calls back into the locked methods from the same thread do not block.
                scheduler.startProcess(prefs.getContext(), prefs, now);
            } else {
                LocateHelper.ignoreMessage(prefs.getContext(), "Not run due already running");
            }
        } finally {
            lock.unlock();
        }
    }

    public final void sendAction(Context context, ExtraBaseObject object_send, int action) {
        Intent request = new Intent("com.kl.kitlocate.broadcast");
        request.putExtra("app_action", action);
        request.putExtra("app_object", object_send);
        // Only receivers holding the named permission get the broadcast.
        context.sendBroadcast(request, "com.kl.kitlocate.KITLOCATE");
    }
    //endregion Methods

}
