package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.kl.kitlocate.interfaces.KLLocation;

/**
 * The Wi-Fi radio while the library locates: a scan lock is held and, where the chosen
 * KLLocation.WifiOpen mode allows it, the radio is opened and closed again afterwards.
 */
public class DeviceIdProvider {

    private static DeviceIdProvider instance = null;

    private WifiManager.WifiLock wifiLock = null;
    private boolean openedByUs = false;
    private volatile int generation = 0;

    public static synchronized DeviceIdProvider getInstance() {
        if (instance == null) {
            instance = new DeviceIdProvider();
        }
        return instance;
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Takes the scan lock. A closed radio is opened when forced, or when useMode is set and the
     * stored WifiOpen mode says so. Returns whether Wi-Fi can be used for this location. The lock
     * is held until release, whatever timeout the caller plans.
     */
    @SuppressWarnings("deprecation")
    public synchronized boolean acquire(Context context, long timeout, boolean force, boolean useMode, String tag) {
        generation++;
        WifiManager wifi = wifiManager(context);
        if (wifi == null) {
            return false;
        }
        try {
            if (!wifi.isWifiEnabled()
                    && (force || (useMode && KLLocation.WifiOpen.load(new PrefsStore(context)).shouldOpen(context)))) {
                openedByUs = wifi.setWifiEnabled(true);
            }
            if (wifi.isWifiEnabled() || wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                if (wifiLock == null) {
                    wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "KitLocate:" + tag);
                    wifiLock.setReferenceCounted(false);
                }
                wifiLock.acquire();
                wifi.startScan();
                return true;
            }
        } catch (RuntimeException e) {
            LocateHelper.logError(context, "n74", e);
        }
        return false;
    }

    /**
     * For a single request: the request's own setting, or the stored mode when it has none.
     */
    public boolean request(Context context, long timeout, boolean open, boolean useDefault, String tag) {
        return acquire(context, timeout, !useDefault && open, useDefault, tag);
    }

    /**
     * Releases after delay milliseconds, giving late scan results time to arrive, and closes a
     * radio this class opened.
     */
    public void release(final Context context, long delay) {
        final int releaseGeneration = generation;
        Runnable release = new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                synchronized (DeviceIdProvider.this) {
                    if (releaseGeneration != generation) {
                        return;
                    }
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                    if (openedByUs) {
                        WifiManager wifi = wifiManager(context);
                        if (wifi != null) {
                            wifi.setWifiEnabled(false);
                        }
                        openedByUs = false;
                    }
                }
            }
        };
        if (delay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(release, delay);
        } else {
            release.run();
        }
    }

    @SuppressWarnings("deprecation")
    public String getMacAddress(Context context, String defaultValue) {
        WifiManager wifi = wifiManager(context);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        return info != null && info.getMacAddress() != null ? info.getMacAddress() : defaultValue;
    }

    public boolean isWifiEnabled(Context context) {
        WifiManager wifi = wifiManager(context);
        return wifi != null && wifi.isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
