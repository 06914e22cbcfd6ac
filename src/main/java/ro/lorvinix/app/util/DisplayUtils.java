package ro.lorvinix.app.util;

import android.content.Context;
import android.util.TypedValue;

import ro.lorvinix.app.LorviNix;

/**
 * Screen size, dp conversion and location availability. Callers use two names for each of these;
 * both names give the same value.
 */
public final class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * True once the location provider has a fix.
     */
    public static boolean isLocationAvailable() {
        return LorviNix.instance.locationProvider().getLocation() != null;
    }

    public static boolean isLocationReady() {
        return isLocationAvailable();
    }
}
