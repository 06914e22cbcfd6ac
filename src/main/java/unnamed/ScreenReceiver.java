package unnamed;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Follows the screen. When it turns on, GPS updates opened while it was off are dropped again.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            LocateHelper.refreshLocationUpdates(context);
        }
    }

    /**
     * With considerKeyguardLocked, a locked screen counts as off too.
     */
    public static boolean isScreenOffState(Context context, boolean considerKeyguardLocked) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean off = powerManager != null && !powerManager.isInteractive();
        if (!off && considerKeyguardLocked) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            off = keyguardManager != null && keyguardManager.isKeyguardLocked();
        }
        return off;
    }
}
