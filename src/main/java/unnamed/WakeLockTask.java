package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/**
 * A wake lock held for one piece of work. It is taken on construction, with a timeout when one is
 * given, and released by releaseLater. The gate decides whether taking and releasing it is logged.
 */
public class WakeLockTask {

    private final PowerManager.WakeLock wakeLock;
    private final String tag;
    private final TimestampedValue<Boolean> logGate;

    public WakeLockTask(Context context, String tag, boolean referenceCounted, TimestampedValue<Boolean> logGate) {
        this(context, PowerManager.PARTIAL_WAKE_LOCK, -1L, tag, referenceCounted, logGate);
    }

    public WakeLockTask(Context context, long timeout, String tag, boolean referenceCounted, TimestampedValue<Boolean> logGate) {
        this(context, PowerManager.PARTIAL_WAKE_LOCK, timeout, tag, referenceCounted, logGate);
    }

    /**
     * A negative timeout holds the lock until it is released.
     */
    public WakeLockTask(Context context, int flags, long timeout, String tag, boolean referenceCounted, TimestampedValue<Boolean> logGate) {
        this.tag = tag;
        this.logGate = logGate;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager != null ? powerManager.newWakeLock(flags, "KitLocate:" + tag) : null;
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(referenceCounted);
            if (timeout >= 0) {
                wakeLock.acquire(timeout);
            } else {
                wakeLock.acquire();
            }
            new PrefsStore(context).logEvent("WAKE_LOCK", new String[] {tag, "1"}, logGate);
        }
    }

    /**
     * Flags for a lock that also lights the screen, or only keeps the processor running.
     */
    @SuppressWarnings("deprecation")
    public static int getWakeFlags(Context context, boolean lightScreen) {
        return lightScreen
                ? PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
                : PowerManager.PARTIAL_WAKE_LOCK;
    }

    /**
     * Releases after delay milliseconds, at once for 0 or less.
     */
    public void releaseLater(final Context context, long delay) {
        Runnable release = new Runnable() {
            @Override
            public void run() {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    new PrefsStore(context).logEvent("WAKE_LOCK", new String[] {tag, "0"}, logGate);
                }
            }
        };
        if (delay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(release, delay);
        } else {
            release.run();
        }
    }
}
