package unnamed;

import android.content.Context;

import com.kl.kitlocate.shared.KLConstants;

/**
 * Reports that the app was opened. An open that follows a notification the library showed is
 * kept as a pending open at the time of that notification, for the session to report.
 */
public class AppOpenReporter {

    public AppOpenReporter(Context context, boolean checkNotification) {
        PrefsStore prefs = new PrefsStore(context);
        prefs.storeUserEvent("APP_OPEN", TimeUtils.formatDate(new java.util.Date()), false);
        long pushTime = prefs.getLong(KLConstants.lastPushTime);
        if (checkNotification && pushTime > 0) {
            prefs.put(KLConstants.PENDING_OPEN_TIME_KEY, pushTime);
            prefs.put(KLConstants.lastPushTime, 0L);
        }
    }
}
