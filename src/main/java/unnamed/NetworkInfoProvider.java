/*
 * Records the latest cell signal level in one process-wide instance, so that code on any thread
 * can read it. listen asks the telephony service for signal updates by posting the registration to
 * the main thread. The listener's callback writes a volatile field, and getSignalStrength reads
 * that field without locking. If the registration throws a RuntimeException, the error is logged
 * through LocateHelper and the field keeps its earlier value.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Keeps the last cell signal strength the telephony service reported.
 */
public class NetworkInfoProvider {

    /**
     * Created lazily by getInstance and never cleared, so every caller shares the same field.
     */
    private static NetworkInfoProvider instance = null;

    /**
     * -6488 marks an unknown strength, as in KLLocationValue.
     */
    private volatile int signalStrength = -6488;

    /**
     * Synchronized, so two threads calling this for the first time still get the same instance.
     */
    public static synchronized NetworkInfoProvider getInstance() {
        if (instance == null) {
            instance = new NetworkInfoProvider();
        }
        return instance;
    }

    /**
     * Until the first callback arrives, this returns the initial marker value. The volatile field
     * makes the main thread's write visible to other threads.
     */
    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * The listener is created on the main thread, whose looper delivers its updates.
     */
    @SuppressWarnings("deprecation")
    public void listen(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service nothing is registered, and the strength stays at its last
        // value.
        if (telephonyManager == null) {
            return;
        }
        // The posted runnable uses the application context for logging, so it does not keep the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call to listen registers a further listener, and all of them write the
                    // same field.
                    telephonyManager.listen(new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength strength) {
                            // getLevel gives the platform's coarse level, 0 to 4, not a dBm
                            // reading. It replaces the previous value.
                            signalStrength = strength.getLevel();
                        }
                    }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } catch (RuntimeException e) {
                    // A RuntimeException here, such as a SecurityException, is logged instead of
                    // being thrown on the main thread.
                    LocateHelper.logError(appContext, "n73", e);
                }
            }
        });
    }
}
