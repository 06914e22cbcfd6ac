/*
 * Gives the app name, the app version and the device maker and model as strings. The name and
 * version fall back to "unknown" when they can't be read.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the app and device report to the server.
 */
public class AppInfo {

    public static String getAppName(Context context, PackageManager pm) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the CharSequence label into a String.
        return info != null ? String.valueOf(pm.getApplicationLabel(info)) : "unknown";
    }

    public static String getAppVersion(Context context, PackageManager pm) {
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // The versionName comes straight from the package info, which may be null.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    public static String getPlatformDetails() {
        // The maker and model are joined with one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
