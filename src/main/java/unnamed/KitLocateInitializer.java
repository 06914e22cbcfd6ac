package unnamed;

import android.content.Context;

import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.services.KLLocationService;
import com.kl.kitlocate.shared.KLConstants;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;

/**
 * ===============================================================================================================
 * SYSTEM INITIALIZATION - Core init logic and system startup sequence
 * ===============================================================================================================
 * This class handles:
 * - One-time setup via initOnce()
 * - System state changes via applyStateChange()
 * - The initKitLocate() entry point and its verification triggers (shut, force, key, package, time)
 * - API key and package name validation
 * - Applying the init result, shutting down and forced location calls
 */
public class KitLocateInitializer
{
    // ===========================================================================================================
    // THREAD COORDINATION FLAGS
    // ===========================================================================================================
    private static boolean initialized = false;
    // SET ONCE AN INIT VERIFICATION HAS RUN IN THIS PROCESS
    private static boolean initStarted = false;

    /**
     * Thread-safe one-time library setup, executed once per process and guarded by the
     * initialized flag.
     */
    public static synchronized void initOnce(Context context)
    {
        if (!initialized)
        {
            // VERIFY SIM STATE
            LocateHelper.checkSimState(context);

            // REGISTER BROADCAST RECEIVER
            ReceiverManager.getInstance().registerReceivers(context);

            initialized = true;
        }
    }

    /**
     * Applies a state change when the feature list or log flag changed, when the library was
     * not initialized yet, or when an app init or force is requested: sends the event tracker,
     * resets state and prepares features on a feature change, and schedules the location service.
     */
    public static synchronized void applyStateChange(Context context, boolean isFeatureChanged, boolean isLogChanged, boolean isInitApp, boolean isForce)
    {
        // Captured before initOnce sets initialized, so the first call in a process reports the
        // service as stopped.
        boolean isInitServiceStopped = !initialized;

        // IS A CHANGE FOR STATE
        boolean isStateChange = isFeatureChanged||isLogChanged||!initialized||isForce|| isInitApp;

        // VERIFY SIM STATE AND REGISTER BROADCAST RECEIVER IF NOT DONE YET
        initOnce(context);

        if(isStateChange)
        {
            if(isInitApp)
            {
                new EventTracker(context).sendWithFlag(isForce);
            }
            else
            {
                new EventTracker(context).send();
            }

            // PREPARE FEATURES ON CHANGE OF FEATURE LIST
            if(isFeatureChanged)
            {
                // RESET
                LocateHelper.resetState(context);

                // FEATURE STUFF
                FeatureManager.prepareFeatures(context);
            }

            // Scheduling runs on every state change, not only on feature changes.
            LocationServiceController.scheduleIfNeeded(context, isInitServiceStopped, isFeatureChanged, isLogChanged, isInitApp);
        }
    }

    /**
     * Runs initKitLocate on a background thread.
     */
    public static void initKitLocateAsync(final Context context, final String packageName, final String apiKey, final boolean insertEvent)
    {
        Thread initRun = new Thread(new Runnable()
        {
            // THE MAIN FUNCTION CALLED FROM THREAD
            public void run()
            {
                initKitLocate(context, packageName, apiKey, insertEvent);
            }
        });
        initRun.start();
    }

    /**
     * Library initialization entry point. Decides whether a verification is needed (shut,
     * force, changed key, changed package or an expired interval); in cooldown it only logs.
     * Otherwise it stores the trigger, validates the API key and package name, applies the
     * state change and then either resumes tracking or shuts the library down.
     */
    public static void initKitLocate(Context context, String packageName, String apiKey, final boolean insertEvent)
    {
        boolean isReleaseLock = true;
        PrefsStore preferenceStore = new PrefsStore(context);

        // Null key and package become empty strings so the comparisons below can call
        // equalsIgnoreCase on them. An empty key then fails the UUID check.
        if(apiKey==null) apiKey = "";
        if(packageName==null) packageName = "";

        // satelliteLock is held while the verification decision and its preference writes are
        // made; on the cooldown path it is released below.
        try { SyncState.satelliteLock.acquire(); } catch (InterruptedException e) { }

        boolean isVerifyNeeded;
        String verificationReason;
        // The order of checks decides the logged reason: a shut library wins over force, key,
        // package and time.
        if(!preferenceStore.getBoolean(KLConstants.settingFlagIota)
                && preferenceStore.isFlagSet(KLConstants.rangeFlagFiftyFour))
        {
            isVerifyNeeded = true;
            verificationReason = "shut";
        }
        else if(!initStarted && preferenceStore.isFlagSet(KLConstants.rangeFlagFifty))
        {
            // Force triggers only until a verification has run in this process, since initStarted
            // is never cleared.
            isVerifyNeeded = true;
            verificationReason = "force";
        }
        else if(!apiKey.equalsIgnoreCase(preferenceStore.getString(KLConstants.settingLabelTen)) && preferenceStore.isFlagSet(KLConstants.rangeFlagFiftyTwo))
        {
            isVerifyNeeded = true;
            verificationReason = "key";
        }
        else if(!packageName.equalsIgnoreCase(preferenceStore.getString(KLConstants.settingLabelEleven)) && preferenceStore.isFlagSet(KLConstants.rangeFlagFiftyOne))
        {
            isVerifyNeeded = true;
            verificationReason = "package";
        }
        else
        {
            // A stored interval of 0 verifies on every call. A positive interval verifies once it
            // has elapsed since the last verification, and a negative one never triggers by time.
            long future = preferenceStore.getLong(KLConstants.rangeDurationNineteen);
            if(future==0L)
            {
                isVerifyNeeded = true;
                verificationReason = "none";
            }
            else if(future>0L)
            {
                long mid = preferenceStore.getLong(KLConstants.settingTimeStampTwo);
                if(LocateHelper.isIntervalExpired(LocateHelper.now(), mid, future, false))
                {
                    isVerifyNeeded = true;
                    verificationReason = "time";
                }
                else
                {
                    isVerifyNeeded = false;
                    verificationReason = "none";
                }
            }
            else
            {
                isVerifyNeeded = false;
                verificationReason = "none";
            }
        }

        if(isVerifyNeeded)
        {
            initStarted = true;

            preferenceStore.putString(KLConstants.settingLabelTen, apiKey);
            preferenceStore.putString(KLConstants.settingLabelEleven, packageName);

            // The reason of the previous verification is logged as FUN_INIT before it is
            // overwritten with the current one.
            String savedReason = preferenceStore.getString(KLConstants.settingLabelNine);
            if(savedReason != null)
            {
                preferenceStore.addEventValue("FUN_INIT", savedReason, KLConstants.featureFlagSix100);
            }
            preferenceStore.putString(KLConstants.settingLabelNine, verificationReason);
            // Marking the library started and stamping the time restarts the interval used by the
            // "time" check.
            preferenceStore.putBoolean(KLConstants.settingFlagIota, true);
            preferenceStore.putLong(KLConstants.settingTimeStampTwo, LocateHelper.now());
        }

        if(!isVerifyNeeded)
        {
            SyncState.satelliteLock.release();
            AppLogger.logMessage("initKitLocate started, initKitLocate in cooldown",true);
            return;
        }

        AppLogger.logMessage("initKitLocate started, KL_VERSION - 4.76",false);

        WakeLockTask wakeLockTask = new WakeLockTask(context, "initKitLocate", true, KLConstants.initWakeLockLog);

        LocateHelper.checkRequirementsAsync(context, apiKey, false);

        // ACQUIRE THE LOCK FOR INITKITLOCATE
        try { SyncState.receiverLock.acquire(); } catch (InterruptedException e) { }

        PreferenceInitializer.prepare(preferenceStore);

        // Without the INTERNET permission, init fails with NO_INTERNET_CONNECTION and the stored
        // key is left untouched.
        if(LocateHelper.checkPermission(context, "android.permission.INTERNET", KLConstants.permInternetState, "INTERNET"))
        {
            String strTempInternal = preferenceStore.getString(KLConstants.settingAuthToken);

            // IS API KEY NEW OR CHANGED
            boolean isInitAppInit = true;
            // isInitAppInit is true when no key was stored or the key differs ignoring case. It
            // becomes the force flag for the state change and the key-change flag for resumed
            // tracking.
            if (strTempInternal == null)
            {
                preferenceStore.remove((Expirable) KLConstants.settingPolicyTau);
            }
            else if(!strTempInternal.equalsIgnoreCase(apiKey))
            {
                LocateHelper.checkUserDeleted(context, preferenceStore, "ApiKeyChanged");
                preferenceStore.remove((Expirable) KLConstants.settingPolicyTau);
            }
            else
            {
                isInitAppInit = false;
            }

            // VERIFY AUTH KEY
            if(!LocateHelper.isValidUuid(apiKey))
            {
                // Removing the stored key makes the next call with a valid key count as a new key.
                preferenceStore.remove((Expirable) KLConstants.settingAuthToken);

                InitError initError = InitError.NO_DEVELOPER_KEY;
                InitResult initResult = new InitResult(initError, false);

                applyInitResult(context, preferenceStore, initResult, true);

            }
            // VALID KEY - SO ALLOWED TO INIT
            else
            {
                preferenceStore.putString(KLConstants.settingAuthToken, apiKey);

                preferenceStore.putString(KLConstants.settingStringListOne, packageName);
                Context mContext = context.getApplicationContext();
                String strBundleName = mContext.getPackageName();

                // A package mismatch is only logged and announced; initialization continues.
                if(!packageName.equalsIgnoreCase(strBundleName))
                {
                    preferenceStore.addEventParams("ERR_BUNDLE_INVALID", new String[] {packageName, strBundleName}, KLConstants.featureFlagSix802);
                    // NOTIFY USER, PACKAGE NAME GIVEN AND IN APP WRONG
                    KLBroadcastReceiverUtilities.sendResult(context,KLConstants.ResultCode.ALERT,"packagename given "+ packageName + " not match " + strBundleName);
                }

                // CHECK FIRST THIS AND DO BEFORE STATE CHANGE
                boolean isInitBUILD = false;
                if(preferenceStore.getString(KLConstants.settingFirstVersionCopy).equalsIgnoreCase(KLConstants.settingFirstVersionCopy.getValue()))
                {
                    isInitBUILD = true;
                }

                // INITIALIZATION AND CONFIGURATION - ONCE
                applyStateChange(context, false, false, true, isInitAppInit);

                // isWakeupNow is true so startTracking does not try to take the receiver lock this
                // thread already holds.
                if(!insertEvent)
                {
                    // SHUT KL, RECEIVER LOCK ALREADY HELD
                    shutKitLocate(context,true);
                }
                else
                {
                    if (isInitBUILD)
                    {
                        preferenceStore.putBoolean(KLConstants.settingFlagDelta, true);
                    }

                    resumeTracking(context, true, isInitAppInit);
                    // THE RECEIVER LOCK IS PASSED ON TO RESUMED TRACKING
                    isReleaseLock = false;
                }
            }
        }
        else
        {
            applyInitResult(context, preferenceStore, new InitResult(InitError.NO_INTERNET_CONNECTION, false), true);
        }

        // RELEASE THE LOCK FOR INITKITLOCATE
        if(isReleaseLock)
        {
            // Released here only when no tracking path took over the lock.
            SyncState.receiverLock.release();
        }
        wakeLockTask.releaseLater(context,0);
    }

    /**
     * Resumes tracking when the library is marked started and the receiver lock is either held
     * by the caller or free. A key change is only passed on when the reinit lock can be taken.
     */
    public static void resumeTracking(Context context, boolean isLockHeld, boolean isKeyChanged)
    {
        // tryAcquire does not block. If another thread holds the receiver lock and the caller does
        // not, nothing is requested.
        if(new PrefsStore(context).getBoolean(KLConstants.settingFlagIota) && (isLockHeld || SyncState.receiverLock.tryAcquire()))
        {
            boolean isKeyChangeApplied = isKeyChanged;
            // A key change is applied only when the reinit lock is free; otherwise the request
            // proceeds as if the key were unchanged. The reinit lock is not released in this
            // method.
            if(isKeyChanged && !SyncState.reinitLock.tryAcquire())
            {
                isKeyChangeApplied = false;
            }
            new LocationServiceController(context, false, true, isKeyChangeApplied).requestLocation();
        }
    }

    // ===========================================================================================================
    // APPLY INIT RESULT
    // ===========================================================================================================

    /**
     * Applies an init result: stores it, logs KITLOCATE=1/0 when the stored status changed,
     * optionally notifies the init-granted or init-failed callbacks, and on failure resets the
     * rescue schedule.
     */
    public static void applyInitResult(Context context, PrefsStore preferenceStore, InitResult result, boolean isStateChange)
    {
        // STORE OLD VALUE
        TriStateOption oldValue = preferenceStore.getTriState(KLConstants.settingPolicyMu);
        preferenceStore.putTriState(KLConstants.settingPolicyTau, TriStateOption.fromFlags(result.isGranted(), false));

        // A default old status always counts as changed. For example, a stored grant followed by a
        // failed result logs KITLOCATE=0, while a repeated failure logs nothing.
        boolean isStatusChanged = (oldValue.isDefault() || oldValue.getBooleanValue() != result.isGranted());

        if (result.isGranted())
        {
            if(isStatusChanged)
            {
                preferenceStore.addEventValue("KITLOCATE", "1", KLConstants.featureFlagSix202);
            }
            if (isStateChange)
            {
                CallbackNotifier.notifyInitGranted(context, result.getError().getCode());
            }
        }
        else
        {
            if(isStatusChanged)
            {
                preferenceStore.addEventValue("KITLOCATE", "0", KLConstants.featureFlagSix203);
            }
            if (isStateChange)
            {
                CallbackNotifier.notifyInitFailed(context, result.getError().getCode());
            }

            // Runs on every failure, not only when the status changed.
            LocateHelper.resetRescueSchedule(context, preferenceStore);
        }

        // STORE NEW VALUE
        if(isStatusChanged)
        {
            preferenceStore.putTriState(KLConstants.settingPolicyMu, TriStateOption.fromFlags(result.isGranted(), false));
        }
    }

    // ===========================================================================================================
    // INITKITLOCATE STEPS   SHUTKITLOCATE, FORCELOCATIONCALL
    // ===========================================================================================================

    /**
     * Runs a location service controller request; acquires the receiver lock first unless the
     * caller already holds it.
     */
    public static void startTracking(Context context, boolean isWakeupNow)
    {
        // When isWakeupNow is true, the caller must already hold the receiver lock. This method
        // never releases the lock.
        if(!isWakeupNow)
        {
            try { SyncState.receiverLock.acquire(); } catch(InterruptedException e) { }
        }

        LocationServiceController serviceControl = new LocationServiceController(context, true, false, false);
        serviceControl.requestLocation();
    }

    /**
     * Shuts KitLocate down: runs the service request, marks the library as not started, resets
     * the rescue schedule, logs FUN_SHUT and clears the stub location.
     */
    public static void shutKitLocate(Context context, boolean isWakeupNow)
    {
        try { SyncState.screenLock.acquire(); } catch (InterruptedException e) { }

        // REQUEST TO CHECK SERVICE AVAILABILITY
        startTracking(context, isWakeupNow);

        PrefsStore preferenceStore = new PrefsStore(context);

        try { SyncState.satelliteLock.acquire(); } catch (InterruptedException e) { }
        // Clearing the started flag is what lets the next initKitLocate take the "shut" branch
        // when that check is enabled.
        preferenceStore.putBoolean(KLConstants.settingFlagIota, false);
        SyncState.satelliteLock.release();

        // CLEAR THE SCHEDULED MULTI-RESTART PLAN
        LocateHelper.resetRescueSchedule(context, preferenceStore);

        preferenceStore.addEventValue("FUN_SHUT", "", KLConstants.LOG_SHUT);

        // CLEAR THE STUB LOCATION
        KLLocation.clearStubLocation(context);

        // The receiver lock taken by startTracking is this call's own unless the caller holds it.
        if(!isWakeupNow)
        {
            SyncState.receiverLock.release();
        }
        SyncState.screenLock.release();
    }

    /**
     * Forced location call on a background thread. Only requests a location when the value is
     * at least 0 and the location service is enabled; every outcome is logged.
     */
    public static void forceLocationCall(final Context context, final float velocity)
    {
        Thread forceRun = new Thread(new Runnable()
        {
            // THE MAIN FUNCTION CALLED FROM THREAD
            public void run()
            {
                PrefsStore preferenceStore = new PrefsStore(context);

                // Every branch below ends with the release, so the request and the logging both
                // run while the lock is held.
                try { SyncState.receiverLock.acquire(); } catch (InterruptedException e) { }

                // A negative value logs "Time" and requests nothing.
                if(velocity >= 0)
                {
                    if(KLLocationService.isServiceActive(preferenceStore,false))
                    {
                        // FUNCTION DETECTED
                        preferenceStore.addEventParams("FUN_FORCE_CALL", new String[] {"1", String.valueOf(velocity)}, KLConstants.LOG_FORCE_CALL);
                        new LocationServiceController(context, true, true, NumberParser.toBoolean(velocity)).requestLocation();
                    }
                    else
                    {
                        // FUNCTION DETECTED
                        preferenceStore.addEventParams("FUN_FORCE_CALL", new String[] {"0", String.valueOf(velocity), "Stopped"}, KLConstants.LOG_FORCE_CALL);
                    }
                }
                else
                {
                    // FUNCTION DETECTED
                    preferenceStore.addEventParams("FUN_FORCE_CALL", new String[] {"0", String.valueOf(velocity), "Time"}, KLConstants.LOG_FORCE_CALL);
                }

                // RELEASE THE LOCK
                SyncState.receiverLock.release();
            }
        });
        forceRun.start();
    }
}
