package unnamed;

import android.content.Context;

import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;

/**
 * Runs the sync with the KitLocate server on a background thread, named by what caused it (the
 * name, tag and marked events show in its thread name). The
 * init sync reports its result through KitLocateInitializer.applyInitResult, which also ends the
 * init verification; other syncs store their result without callbacks. One sync runs at a time.
 */
public class EventTracker {

    private static Thread lastSync = null;
    private static final Object syncLock = new Object();

    private final Context context;
    private String name = "Sync";
    private String tag = "";
    private final ArrayList<String> marks = new ArrayList<String>();

    public EventTracker(Context context) {
        this.context = context;
    }

    public EventTracker withName(String name) {
        this.name = name;
        return this;
    }

    public EventTracker event(String name) {
        return withName(name);
    }

    public EventTracker newEvent(String name) {
        return withName(name);
    }

    public EventTracker setTrigger(String name) {
        return withName(name);
    }

    public EventTracker setSource(String name) {
        return withName(name);
    }

    public EventTracker withTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Names an event already stored that this sync also reports.
     */
    public EventTracker markEvent(String name) {
        marks.add(name);
        return this;
    }

    /**
     * Stores the event for the server, then syncs.
     */
    public void apply() {
        new PrefsStore(context).storeUserEvent(name, tag, true);
        send();
    }

    public void send() {
        start(false, false);
    }

    public void execute() {
        send();
    }

    /**
     * The init sync. With force set, the server's configuration is asked for in full again.
     */
    public void sendWithFlag(boolean force) {
        start(true, force);
    }

    /**
     * Syncs when events wait for the server, and sends the statistics.
     */
    public void process() {
        if (new PrefsStore(context).countUpdates(true) > 0) {
            send();
        }
        ServerSync.sendStatistics(context, null, null);
    }

    private void start(final boolean initSync, final boolean force) {
        Thread sync = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (syncLock) {
                    PrefsStore prefs = new PrefsStore(context);
                    if (force) {
                        prefs.remove(KLConstants.settingFirstVersionCopy);
                    }
                    InitResult result = ServerSync.performSync(context, false);
                    KitLocateInitializer.applyInitResult(context, prefs, result, initSync);
                }
            }
        }, "EventTracker " + name + " " + tag + " " + marks);
        synchronized (EventTracker.class) {
            lastSync = sync;
        }
        sync.start();
    }

    /**
     * Forgets the last sync, so delay no longer waits for it.
     */
    public static void reset(Context context) {
        synchronized (EventTracker.class) {
            lastSync = null;
        }
    }

    /**
     * Waits up to millis for the last sync to finish.
     */
    public static void delay(long millis) {
        Thread sync;
        synchronized (EventTracker.class) {
            sync = lastSync;
        }
        if (sync != null) {
            try {
                sync.join(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
