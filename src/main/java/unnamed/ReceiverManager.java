/*
 * Registers a screen on/off receiver and starts the network listener once per process, through a
 * lazily created shared instance whose registered flag, checked under its lock, turns each later
 * registerReceivers call into a no-op.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;

/**
 * Registers the receivers the library needs at run time, once per process.
 */
public class ReceiverManager {

    private static ReceiverManager instance = null;

    private boolean registered = false;

    public static synchronized ReceiverManager getInstance() {
        if (instance == null) {
            instance = new ReceiverManager();
        }
        return instance;
    }

    public synchronized void registerReceivers(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registering on the application context keeps the receiver in place after the calling
            // component ends.
            context.getApplicationContext().registerReceiver(new ScreenReceiver(), filter);
            NetworkInfoProvider.getInstance().listen(context);
            registered = true;
        }
    }
}
