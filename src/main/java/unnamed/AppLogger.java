package unnamed;

import android.content.Context;
import android.util.Log;

import com.kl.kitlocate.shared.KLConstants;

/**
 * The library's log, on the Android log under one tag.
 */
public class AppLogger {

    private static final String TAG = "KitLocate";

    public static void log(Context context, String message) {
        Log.d(TAG, message);
    }

    /**
     * Messages for the integrating developer go out as warnings, the rest as information.
     */
    public static void logMessage(String message, boolean developerMessage) {
        if (developerMessage) {
            Log.w(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }

    /**
     * Warns once per version of the app, so a setup mistake is reported again after an update but
     * not on every start.
     */
    public static void logIfVersionChanged(Context context, String message) {
        PrefsStore prefs = new PrefsStore(context);
        int version = LocateHelper.getAppVersionCode(context);
        if (prefs.getInt(KLConstants.settingWarnedAppVersion) != version) {
            prefs.put(KLConstants.settingWarnedAppVersion, version);
            Log.w(TAG, message);
        }
    }
}
