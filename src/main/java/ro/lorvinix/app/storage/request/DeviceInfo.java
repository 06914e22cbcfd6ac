/*
 * Holds a token, type "Android", the running SDK level read at construction, and an app version.
 */
package ro.lorvinix.app.storage.request;

import android.os.Build;

public final class DeviceInfo {
    public String token;
    public String type = "Android";
    public int osVersion = Build.VERSION.SDK_INT;
    public int appVersion;
}
