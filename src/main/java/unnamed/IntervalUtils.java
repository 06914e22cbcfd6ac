package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

/**
 * Intervals of the background loop, the last known location, and the check that location
 * providers are on.
 */
public class IntervalUtils {

    /**
     * The wait the features last asked for, or the configured response time.
     */
    public static long getInterval(PrefsStore prefs) {
        return IterationParams.getResultWaitingTimeOrDefault(prefs);
    }

    public static long getNextInterval(PrefsStore prefs) {
        return getInterval(prefs);
    }

    public static int getLocationInterval(PrefsStore prefs) {
        return (int) Math.min(getInterval(prefs), Integer.MAX_VALUE);
    }

    /**
     * After the service was ended from outside, the features' last wait may be stale, so the
     * configured response time is used.
     */
    public static long getRestartInterval(PrefsStore prefs) {
        return TimeProvider.getWaitingTime(prefs);
    }

    public static long getDelay(PrefsStore prefs) {
        return TimeProvider.getWaitingTime(prefs);
    }

    public static void reset(PrefsStore prefs) {
        prefs.remove(KLConstants.ALARM_INTERVAL);
        prefs.remove(KLConstants.CURRENT_WAIT_TIME);
    }

    /**
     * The newest known location; with allowExpired, also one past the maximum age.
     */
    public static KLLocationValue findLastKnown(PrefsStore prefs, boolean allowExpired) {
        return LocationController.getInstance().getCachedLocation(prefs.getContext(), null, allowExpired);
    }

    public static KLLocationValue getLastLocation(PrefsStore prefs, boolean allowExpired) {
        return findLastKnown(prefs, allowExpired);
    }

    /**
     * Close when at most maxMeters apart, or when the first lies within ratio of the second's
     * accuracy.
     */
    public static boolean areLocationsClose(Context context, KLLocationValue location1, KLLocationValue location2, int maxMeters, float ratio) {
        float distance = TimeUtils.distance(context, location1, location2, false, false);
        return (distance >= 0 && distance <= maxMeters) || TimeUtils.distanceRatio(context, location1, location2) <= ratio;
    }

    private static boolean isAnyProviderEnabled(Context context, boolean wirelessNetworkProvider) {
        return LocationProviderState.isGpsProviderEnabled(context)
                || (wirelessNetworkProvider && LocationProviderState.isNetworkProviderEnabled(context));
    }

    /**
     * True when GPS, or with wirelessNetworkProvider the network provider, is on. Otherwise a
     * dialog offers the location settings; declining it finishes the activity when exitMain is
     * set.
     */
    public static boolean checkLocationProvidersEnabled(Activity activity, boolean exitMain, boolean wirelessNetworkProvider) {
        if (isAnyProviderEnabled(activity, wirelessNetworkProvider)) {
            return true;
        }
        showDialog(activity, exitMain, "Location services", "Please turn on location services.", "Settings", "Cancel");
        return false;
    }

    /**
     * The same check with the dialog texts taken from the app's string resources of the given
     * names. Returns 1 when a provider is on, 0 when the dialog is shown, -1 when a text is
     * missing. The tag is logged with the request.
     */
    public static int checkLocationProvidersEnabled(Activity activity, boolean exitMain, boolean wirelessNetworkProvider, String tag,
            String titleName, String messageName, String positiveName, String negativeName) {
        if (isAnyProviderEnabled(activity, wirelessNetworkProvider)) {
            return 1;
        }
        String[] texts = new String[4];
        String[] names = {titleName, messageName, positiveName, negativeName};
        for (int i = 0; i < names.length; i++) {
            int id = names[i] == null ? 0 : activity.getResources().getIdentifier(names[i], "string", activity.getPackageName());
            if (id == 0) {
                return -1;
            }
            texts[i] = activity.getString(id);
        }
        new PrefsStore(activity).logEvent("PROVIDERS_DIALOG", tag, KLConstants.LOG_SETTINGS);
        showDialog(activity, exitMain, texts[0], texts[1], texts[2], texts[3]);
        return 0;
    }

    private static void showDialog(final Activity activity, final boolean exitMain, String title, String message, String positive, String negative) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitMain) {
                            activity.finish();
                        }
                    }
                }).show();
    }
}
