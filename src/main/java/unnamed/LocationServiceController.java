package unnamed;

import android.content.Context;

import com.kl.kitlocate.services.KLLocationService;
import com.kl.kitlocate.shared.KLConstants;

/**
 * Starts or stops the background location service to match the library's state: it runs while
 * the library is started, the server has granted the key and some feature is registered.
 */
public class LocationServiceController {

    private final Context context;
    private final boolean keepLock;
    private final boolean startService;
    private final boolean restartService;

    /**
     * @param keepLock       the caller holds SyncState.receiverLock and releases it itself;
     *                       otherwise the request releases it, and the reinit lock when it
     *                       restarts for a changed key
     * @param startService   whether the service may run; false stops it
     * @param restartService stop a running service and start it again at once
     */
    public LocationServiceController(Context context, boolean keepLock, boolean startService, boolean restartService) {
        this.context = context;
        this.keepLock = keepLock;
        this.startService = startService;
        this.restartService = restartService;
    }

    public void requestLocation() {
        try {
            PrefsStore prefs = new PrefsStore(context);
            // The grant must be the server's answer, not the default that stands before it.
            if (startService && prefs.getBoolean(KLConstants.settingFlagIota) && prefs.getTriState(KLConstants.settingPolicyTau) == TriStateOption.TRUE
                    && FeatureManager.isAnyFeatureActive(prefs)) {
                KLLocationService.start(context, restartService ? 0L : IntervalUtils.getInterval(prefs), restartService, false, "Tracking requested", false);
            } else if (KLLocationService.isServiceActive(prefs, false)) {
                KLLocationService.stop(context, true, "Tracking not needed");
            }
        } catch (Throwable e) {
            LocateHelper.logError(context, "n76", e);
        } finally {
            if (!keepLock) {
                if (restartService) {
                    SyncState.reinitLock.release();
                }
                SyncState.receiverLock.release();
            }
        }
    }

    /**
     * After a new process, a feature change or a log change, the service is brought in line with
     * the state, unless an initialization holds the receiver lock and will do it itself.
     */
    public static void scheduleIfNeeded(Context context, boolean isServiceStopped, boolean isFeatureChanged, boolean isLogChanged, boolean isInitApp) {
        if (!isInitApp && (isServiceStopped || isFeatureChanged || isLogChanged)) {
            KitLocateInitializer.resumeTracking(context, false, false);
        }
    }
}
