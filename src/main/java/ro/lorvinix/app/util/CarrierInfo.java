/*
 * Reads the network operator code from the telephony service and falls back to "unknown" when the
 * lookup throws.
 */
package ro.lorvinix.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import ro.lorvinix.app.LorviNix;

public final class CarrierInfo {
    public static String getNetworkOperator2() {
        String carrier = "unknown";

        // Any exception is swallowed; a value returned by getNetworkOperator, even an empty one,
        // is passed through unchanged.
        try {
            TelephonyManager tm = (TelephonyManager) LorviNix.instance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            carrier = tm.getNetworkOperator();
        } catch (Exception ex) {
        }

        return carrier;
    }
}
