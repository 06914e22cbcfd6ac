/*
 * Keeps a wake lock alive while a started service handles an intent, linking the two through an
 * int id stored as an intent extra. startWakefulService tags the intent, starts the service and
 * records a WakeLockTask with a 60000 ms limit under that id. completeWakefulIntent reads the id
 * back, releases that task and removes it. The static map and the id counter are shared by every
 * caller and guarded by synchronizing on the map.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.kl.kitlocate.shared.KLConstants;

public abstract class KLWakefulBroadcastReceiver extends BroadcastReceiver {
    private static final SparseArray<WakeLockTask> mActiveWakeLocks = new SparseArray<WakeLockTask>();
    private static int mNextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (mActiveWakeLocks) {
            int id = mNextId;
            mNextId++;
            // After Integer.MAX_VALUE the increment wraps negative, so the counter restarts at 1
            // and never hands out 0, the value meaning "no id".
            if (mNextId <= 0) {
                mNextId = 1;
            }

            intent.putExtra("android.support.content.wakelockid", id);
            // The id is stored before the service starts; if startService returns null, no wake
            // lock is recorded and that id is simply skipped.
            ComponentName comp = context.startService(intent);
            if (comp == null) {
                return null;
            }

            WakeLockTask wl = new WakeLockTask(context, 60000L, "KLWakefulBroadcastReceiver", true, KLConstants.wakefulReceiverWakeLock);

            mActiveWakeLocks.put(id, wl);
            return comp;
        }
    }

    public static boolean completeWakefulIntent(Context context, Intent intent) {
        // 0 is the default when the extra is absent, meaning the intent did not come from
        // startWakefulService.
        int id = intent.getIntExtra("android.support.content.wakelockid", 0);
        if (id == 0) {
            return false;
        }

        synchronized (mActiveWakeLocks) {
            WakeLockTask wl = mActiveWakeLocks.get(id);
            // Release is scheduled with zero delay, and the entry is removed so a second
            // completion finds nothing.
            if (wl != null) {
                wl.releaseLater(context, 0L);
                mActiveWakeLocks.remove(id);
                return true;
            }
            // the message is built but not used
            String message = "No active wake lock id #" + id;
        }

        // Returns true even when no wake lock was found; only a missing id gives false.
        return true;
    }
}
