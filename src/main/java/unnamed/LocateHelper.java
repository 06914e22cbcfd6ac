/*
 * Static helpers that check device prerequisites, evaluate schedule windows, post notifications
 * and keep user and session state in PrefsStore preferences. Each permission, service and SIM
 * check records its result as a stored state and logs an event only when that result first appears
 * or changes, so repeated checks stay quiet. Day, time and squelch windows work on DAY_OF_WEEK
 * numbers and HHMM integers, shifting overnight ranges by 2400. Shared state lives in PrefsStore
 * keys, in SyncState.wakeTask for the single user wake lock, and in
 * KLLocationService.updatesSemaphore, which refreshLocationUpdates holds while it changes location
 * listeners.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.kl.kitlocate.class_interface.KLSpeedsPackage;
import com.kl.kitlocate.receivers.KLBroadcastReceiver;
import com.kl.kitlocate.services.KLAccelerometerService;
import com.kl.kitlocate.services.KLLocationService;
import com.kl.kitlocate.services.KLRescueService;
import com.kl.kitlocate.shared.KLConstants;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class LocateHelper {

    /**
     * Reads the stored user before removing the setting, so the comparison sees the old value. It
     * then submits a UserHack tracker event. When the old value differs from the key's own value,
     * which isUserValid treats as meaning no user, it logs ERR_USER_DELETED with the session id
     * and user and broadcasts an ALERT.
     */
    public static void checkUserDeleted(Context context, PrefsStore prefsStore, String sessionId) {
        String user = getStoredUser(context);
        prefsStore.remove(KLConstants.settingUserId);
        new EventTracker(context).withName("UserHack").withTag("UserHack").apply();
        if (!KLConstants.settingUserId.getValue().equalsIgnoreCase(user)) {
            prefsStore.logEvent("ERR_USER_DELETED", new String[] {sessionId, user}, KLConstants.logUserDeleted);
            KLBroadcastReceiverUtilities.broadcastMessage(context, KLConstants.ResultCode.ALERT, "User deleted due to " + sessionId);
        }
    }

    /**
     * A null input returns false directly. A malformed string makes UUID.fromString throw
     * IllegalArgumentException, which the RuntimeException catch turns into false, so "abc" gives
     * false while a 36-character hyphenated hex string gives true.
     */
    public static boolean isValidUuid(String uuid) {
        try {
            if (uuid != null && UUID.fromString(uuid) != null) {
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Rescue counts as active only when all five conditions hold, and tryClearStub must return
     * false. They are evaluated left to right with short-circuiting, so once one fails, the later
     * permission and service checks do not run and do not record their state. On success
     * rescueActive is stored as true and true is returned.
     */
    public static boolean updateRescueState(PrefsStore prefsStore) {
        boolean active = true;
        if (prefsStore.isEnabled(KLConstants.rescueCheckEnabled) && checkPermission(prefsStore.getContext(), "com.kl.kitlocate.KITLOCATE", KLConstants.permKitlocateState, "com.kl.kitlocate.KITLOCATE") && KLBroadcastReceiverUtilities.isReceiverRegistered(prefsStore.getContext(), KLBroadcastReceiver.class) && checkServiceRegistered(prefsStore.getContext(), KLRescueService.class, KLConstants.permRescueServiceState, "PER_RESCUE_SERVICE") && !LocationController.getInstance().tryClearStub(prefsStore)) {
            prefsStore.put(KLConstants.rescueActive, true);
        } else {
            active = false;
        }
        // Only a change from active to inactive does the teardown. The flag is removed, and if the
        // master-slave state has an active entry, pending work is cleared and a package-removed
        // action is sent through the dispatcher with 5.
        if (!active && prefsStore.getBoolean(KLConstants.rescueActive)) {
            prefsStore.remove(KLConstants.rescueActive);
            if (MasterSlaveState.load(prefsStore).getActive() != null) {
                prefsStore.clearPending();
                ExtraBasic extra = new ExtraBasic(ExtraBaseObject.getPackageName(prefsStore.getContext()), LocationRequestHandler.RequestKind.PACKAGE_REMOVE_OR_CHANGED_OR_SHUTDOWN_OR_NO_PERMISSIONS.getValue());
                MasterSlaveReceiver.getInstance().getDispatcher().sendAction(prefsStore.getContext(), extra, 5);
            }
        }
        return active;
    }

    /**
     * Returns false only in one case: rescue is active, a master-slave state with an active entry
     * exists, and that entry's isValid fails. Every other outcome returns true, including an
     * inactive rescue. updateRescueState always runs first, so this call also performs its
     * teardown and state recording.
     */
    public static boolean isRescueEnabled(PrefsStore prefsStore) {
        if (updateRescueState(prefsStore)) {
            MasterSlaveState state = MasterSlaveState.load(prefsStore);
            if (!(state == null || state.getActive() == null || state.getActive().isValid(prefsStore))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a readable list of every unmet requirement in a fixed order, and an empty list means
     * all checks passed. Each checkPermission and checkServiceRegistered call also records that
     * permission's or service's state, so this method refreshes all of them at once.
     */
    public static ArrayList<String> getMissingRequirements(Context context, String appId) {
        ArrayList<String> arrayList = new ArrayList<String>();
        PrefsStore prefsStore = new PrefsStore(context);
        boolean z = isValidUuid(appId);
        if (!z) {
            arrayList.add("Developer key is not in the format of UUID " + appId);
        }
        // The broadcast permission is checked only when no custom broadcast permission is stored.
        // A stored custom value skips both the check and its state recording.
        if (prefsStore.getString(KLConstants.customBroadcastPermission) == null && !checkPermission(context, KLBroadcastReceiverUtilities.getBroadcastPermissions(context), KLConstants.permBroadcastState, ".kitlocate.BROADCAST")) {
            arrayList.add("Missing permission " + KLBroadcastReceiverUtilities.getBroadcastPermissions(context));
        }
        // checkSimState returns null when the SIM is ready, so any non-null value is the reason
        // the SIM cannot be used.
        String checkSimState = checkSimState(context);
        if (checkSimState != null) {
            arrayList.add("Missing sim in Device, error: " + checkSimState);
        }
        if (!checkPermission(context, "android.permission.INTERNET", KLConstants.permInternetState, "INTERNET")) {
            arrayList.add("Missing permission android.permission.INTERNET");
        }
        if (!checkPermission(context, "android.permission.READ_PHONE_STATE", KLConstants.permPhoneState, "READ_PHONE_STATE")) {
            arrayList.add("Missing permission android.permission.READ_PHONE_STATE");
        }
        if (!checkPermission(prefsStore.getContext(), "com.kl.kitlocate.KITLOCATE", KLConstants.permKitlocateState, "com.kl.kitlocate.KITLOCATE")) {
            arrayList.add("Missing permission com.kl.kitlocate.KITLOCATE");
        }
        if (!checkPermission(context, "android.permission.RECEIVE_BOOT_COMPLETED", KLConstants.permBootCompletedState, "RECEIVE_BOOT_COMPLETED")) {
            arrayList.add("Missing permission android.permission.RECEIVE_BOOT_COMPLETED");
        }
        if (!checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION", KLConstants.permCoarseLocationState, "ACCESS_COARSE_LOCATION")) {
            arrayList.add("Missing permission android.permission.ACCESS_COARSE_LOCATION");
        }
        if (!checkPermission(context, "android.permission.ACCESS_FINE_LOCATION", KLConstants.permFineLocationState, "ACCESS_FINE_LOCATION")) {
            arrayList.add("Missing permission android.permission.ACCESS_FINE_LOCATION");
        }
        if (!KLBroadcastReceiverUtilities.isReceiverRegistered(context, KLBroadcastReceiver.class)) {
            arrayList.add("Missing receiver com.kl.KLBroadcastReceiver");
        }
        if (!checkPermission(context, "android.permission.CHANGE_WIFI_STATE", KLConstants.permChangeWifiState, "CHANGE_WIFI_STATE")) {
            arrayList.add("Missing permission android.permission.CHANGE_WIFI_STATE");
        }
        if (!checkPermission(context, "android.permission.ACCESS_WIFI_STATE", KLConstants.permWifiState, "ACCESS_WIFI_STATE")) {
            arrayList.add("Missing permission android.permission.ACCESS_WIFI_STATE");
        }
        if (!checkPermission(context, "android.permission.ACCESS_NETWORK_STATE", KLConstants.permNetworkState, "ACCESS_NETWORK_STATE")) {
            arrayList.add("Missing permission android.permission.ACCESS_NETWORK_STATE");
        }
        if (!checkPermission(context, "android.permission.WAKE_LOCK", KLConstants.permWakeLockState, "WAKE_LOCK")) {
            arrayList.add("Missing permission android.permission.WAKE_LOCK");
        }
        if (!checkServiceRegistered(context, KLRescueService.class, KLConstants.permRescueServiceState, "PER_RESCUE_SERVICE")) {
            arrayList.add("Missing service com.kl.KLRescueService");
        }
        if (!checkServiceRegistered(context, KLLocationService.class, KLConstants.permLocationServiceState, "PER_LOCATION_SERVICE")) {
            arrayList.add("Missing service com.kl.KLLocationService");
        }
        if (!checkServiceRegistered(context, KLAccelerometerService.class, KLConstants.permAccelerometerServiceState, "PER_ACCELEROMETER_SERVICE")) {
            arrayList.add("Missing service com.kl.KLAccelerometerService");
        }
        if (!LocationProviderState.isGpsEnabled(context)) {
            arrayList.add("User location satellites is disabled");
        }
        if (!LocationProviderState.isNetworkEnabled(context)) {
            arrayList.add("User location network is disabled");
        }
        return arrayList;
    }

    /**
     * Each missing requirement is written through AppLogger.logMessage with true, one line per
     * message.
     */
    public static void checkRequirementsAsync(final Context context, final String appId, boolean inBackground) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                Iterator it = LocateHelper.getMissingRequirements(context, appId).iterator();
                while (it.hasNext()) {
                    AppLogger.logMessage((String) it.next(), true);
                }
            }
        });
        // With inBackground false, run() executes the checks on the calling thread and blocks until
        // all of them are logged.
        if (inBackground) {
            thread.start();
        } else {
            thread.run();
        }
    }

    /**
     * Returns null when the SIM is ready, the state name such as "ABSENT" or "PIN_REQUIRED"
     * otherwise, and null when no TelephonyManager is available. It also stores the raw state code
     * and logs PER_SIM_STATE when that code changes.
     */
    public static String checkSimState(Context context) {
        boolean ready;
        int stateCode;
        boolean notReady = true;
        String stateName = null;
        PrefsStore prefsStore = new PrefsStore(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (telephonyManager != null) {
            int simState = telephonyManager.getSimState();
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    stateName = "ABSENT";
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    stateName = "PIN_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    stateName = "PUK_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    stateName = "NETWORK_LOCKED";
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    stateName = "READY";
                    break;
                default:
                    stateName = "UNKNOWN";
                    break;
            }
            ready = simState == TelephonyManager.SIM_STATE_READY;
            stateCode = simState;
        } else {
            ready = false;
            // Without a TelephonyManager, -1 is stored and stateName stays null, so null is
            // returned.
            stateCode = -1;
        }
        // A stored -1, or a stored code different from the current one, makes the method store the
        // current code and log granted for READY and denied otherwise. Without a TelephonyManager
        // both values are -1, so the branch runs and logs denied with a null name on every call.
        int storedCode = prefsStore.getStoredInt(KLConstants.settingErrorCode);
        if (storedCode == -1 || storedCode != stateCode) {
            prefsStore.put(KLConstants.settingErrorCode, stateCode);
            if (ready) {
                prefsStore.logEvent("PER_SIM_STATE", stateName, KLConstants.logPermissionGranted);
            } else {
                prefsStore.logEvent("PER_SIM_STATE", stateName, KLConstants.logPermissionDenied);
            }
        }
        // notReady ends false exactly when the SIM is ready, so this tail returns null for READY
        // and stateName for every other state.
        if (ready) {
            notReady = false;
        }
        if (!notReady) {
            return null;
        }
        return stateName;
    }

    /**
     * Only one user wake lock can exist at a time, held in SyncState.wakeTask. A second start
     * returns false and leaves the existing task untouched.
     */
    public static boolean startUserWakeLock(Context context) {
        if (SyncState.wakeTask != null) {
            return false;
        }
        SyncState.wakeTask = new WakeLockTask(context, "UserWakeLock", false, KLConstants.userWakeLockLog);
        return true;
    }

    /**
     * The held task is released through releaseLater after 1000 ms. The field is cleared at once,
     * so startUserWakeLock can create a new task before that delayed release runs.
     */
    public static boolean stopUserWakeLock(Context context) {
        if (SyncState.wakeTask == null) {
            return false;
        }
        SyncState.wakeTask.releaseLater(context, 1000L);
        SyncState.wakeTask = null;
        return true;
    }

    /**
     * The preference key is made from the application context's package name through setValue, so
     * each package reads its own stored app key.
     */
    public static String getStoredAppKey(Context context) {
        return new PrefsStore(context).getString(KLConstants.appKeyByPackage.setValue(context.getApplicationContext().getPackageName()));
    }

    /**
     * Submits a tracker event with name and tag "User".
     */
    public static void clearUserRecord(Context context) {
        new EventTracker(context).withName("User").withTag("User").apply();
    }

    /**
     * Returns null when neither a user id nor a unique id is stored. Otherwise the batches go to
     * GeofenceUploader.sendGeofenceUpdate, and its result is returned.
     */
    public static ArrayList<ArrayList<String>> getLocationBatches(Context context, ArrayList<?> batches) {
        return hasStoredCredentials(context) ? GeofenceUploader.sendGeofenceUpdate(context, batches) : null;
    }

    /**
     * Behaves like getLocationBatches, with the same credential gate, but uses
     * GeofenceUploader.sendDebugRequest for plain string batches.
     */
    public static ArrayList<ArrayList<String>> getStringBatches(Context context, String[] batches) {
        return hasStoredCredentials(context) ? GeofenceUploader.sendDebugRequest(context, batches) : null;
    }

    /**
     * With isValid true, a negative length is clamped to 0 and so counts as expired. A clock that
     * reads earlier than the timestamp also counts as expired. Example: current 10000, timestamp
     * 4000, length 5000 gives 9000 <= 10000, which is expired; with length 7000 it is not.
     */
    public static boolean isIntervalExpired(long currentTimeValue, long timestamp, long maxIntervalLength, boolean isValid) {
        if (isValid && maxIntervalLength < 0) {
            maxIntervalLength = 0;
        }
        // a zero length always counts as expired, a negative one never does
        return maxIntervalLength == 0 || (maxIntervalLength > 0 && (currentTimeValue < timestamp || timestamp + maxIntervalLength <= currentTimeValue));
    }

    /**
     * Parses the string stored under settingServerUrl into records. They are returned only when
     * the first record has at least two fields and its first field is "ACKACK", compared ignoring
     * case. Otherwise the result is null.
     */
    public static ArrayList<ArrayList<String>> getAckMessages(Context context) {
        ArrayList<ArrayList<String>> parseRecords = ServerSync.parseRecords(new PrefsStore(context).getString(KLConstants.settingServerUrl));
        if (parseRecords == null || parseRecords.size() <= 0 || parseRecords.get(0).size() <= 1 || !parseRecords.get(0).get(0).equalsIgnoreCase("ACKACK")) {
            return null;
        }
        return parseRecords;
    }

    /**
     * Any Throwable is logged under code 145 and reported as false. true means
     * NotificationManager.notify was reached without an exception.
     */
    public static boolean showNotification(Context context, String tickerText, String contentTitle, String contentText, Intent intent, int smallIconId, Bitmap bitmap, boolean vibrate, boolean defaultSound, Uri uri, int notificationId, boolean lightScreen, long lightScreenDuration, long delayTime, boolean monitorOpen, String subText) {
        try {
            Notification notification;
            // delayTime shifts the displayed time from now.
            long when = now() + delayTime;
            // A null title falls back to the application's label. When the package lookup fails,
            // "unknown" is used.
            if (contentTitle == null) {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                contentTitle = applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) : "unknown";
            }
            // When monitoring is on, PUSH_SENT is logged with the formatted current date.
            // lastPushTime is refreshed only while its stored value is zero or more, so a negative
            // stored value keeps that timestamp from being updated.
            if (monitorOpen) {
                PrefsStore prefsStore = new PrefsStore(context);
                prefsStore.logEvent("PUSH_SENT", TimeUtils.formatDate(new Date()), KLConstants.logPushSent);
                if (prefsStore.getLong(KLConstants.lastPushTime) >= 0) {
                    prefsStore.put(KLConstants.lastPushTime, now());
                }
            }
            // The WakeLockTask lights the screen for lightScreenDuration. It is not kept in a
            // field.
            if (lightScreen) {
                new WakeLockTask(context, WakeLockTask.getWakeFlags(context, true), lightScreenDuration, "Notification", false, KLConstants.notificationWakeLockLog);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            // A null intent is replaced by an empty Intent. With request code 0 and
            // FLAG_UPDATE_CURRENT, an existing PendingIntent matching the same intent gets its
            // extras replaced and is not created again.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent == null ? new Intent() : intent, PendingIntent.FLAG_UPDATE_CURRENT);
            boolean customSound;
            // On the builder path a custom uri is set as the sound and then blocks the default
            // sound, and vibrate applies independently. Jelly Bean and later also get a big-text
            // style that shows the full contentText.
            if (KLConstants.sdkHoneycomb) {
                KLNotificationCompat.Builder builder = new KLNotificationCompat.Builder(context);
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(smallIconId);
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                }
                if (tickerText != null) {
                    builder.setTicker(tickerText);
                }
                builder.setWhen(when);
                builder.setAutoCancel(true);
                builder.setTitle(contentTitle);
                if (subText != null) {
                    builder.setSubText(subText);
                }
                if (uri != null) {
                    builder.setSound(uri);
                    customSound = true;
                } else {
                    customSound = false;
                }
                if (vibrate) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
                if (defaultSound && !customSound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
                builder.setText(contentText);
                if (KLConstants.sdkJellyBean) {
                    builder.setStyle(new KLNotificationCompat.BigTextStyle().setBigText(contentText));
                    notification = builder.build();
                } else {
                    notification = builder.buildLegacy();
                }
            } else {
                notification = new Notification();
                notification.icon = smallIconId;
                if (tickerText != null) {
                    notification.tickerText = tickerText;
                }
                notification.when = when;
                if (uri != null) {
                    notification.sound = uri;
                    customSound = true;
                } else {
                    customSound = false;
                }
                if (defaultSound && !customSound) {
                    // As on the builder path, a custom sound uri overrides the default sound.
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                if (vibrate) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
                // FLAG_AUTO_CANCEL matches setAutoCancel on the builder path.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }
            // Posting with an id already shown replaces that notification.
            notificationManager.notify(notificationId, notification);
            return true;
        } catch (Throwable th) {
            logError(context, "145", th);
            return false;
        }
    }

    public static boolean isTodayInDayRange(PrefsStore prefsStore) {
        // Reads the stored active day bounds and tests today's DAY_OF_WEEK against them.
        return isDayInRange(prefsStore.getInt(KLConstants.activeDayStart), prefsStore.getInt(KLConstants.activeDayEnd), Calendar.getInstance());
    }

    public static boolean isDayInRange(int startDay, int endDay, Calendar calendar) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and there is no wraparound here. A
        // start of 2 and end of 6 matches Monday to Friday, while a start of 6 and end of 2
        // matches no day unless a bound is -1.
        return isInRange(calendar.get(Calendar.DAY_OF_WEEK), startDay, endDay, -1);
    }

    public static boolean isNowInTimeRange(PrefsStore prefsStore) {
        return isTimeInRange(prefsStore.getInt(KLConstants.activeTimeStart), prefsStore.getInt(KLConstants.activeTimeEnd), Calendar.getInstance());
    }

    /**
     * Equal start and end means the whole day. Example: start 2200, end 600, now 01:30 gives
     * nowTime 130, shifted to 2530 while end becomes 3000, so it matches. At 12:00, 1200 becomes
     * 3600, which lies outside. The end is inclusive.
     */
    public static boolean isTimeInRange(int startTime, int endTime, Calendar calendar) {
        if (startTime == endTime) {
            return true;
        }
        // times are encoded as HHMM; a range crossing midnight is shifted by a day
        int nowTime = (calendar.get(Calendar.MINUTE) + (calendar.get(Calendar.HOUR_OF_DAY) * 100));
        if (startTime > endTime) {
            if (startTime > nowTime) {
                nowTime += 2400;
            }
            endTime += 2400;
        }
        return isInRange(nowTime, startTime, endTime, -1);
    }

    /**
     * A bound equal to openBound (-1 at every call here) leaves the range open, so an unset start
     * or end always matches.
     */
    private static boolean isInRange(int value, int start, int end, int openBound) {
        // Both ends are inclusive, so 1700 matches the range 900..1700.
        return start == openBound || end == openBound || (start <= value && value <= end);
    }

    /**
     * true when either the user id or the unique id that storeUniqueId writes under
     * settingBackupUrl is non-empty. Either one is enough to allow the uploads above.
     */
    public static boolean hasStoredCredentials(Context context) {
        return !new PrefsStore(context).getStringOrEmpty(KLConstants.settingUserId).equalsIgnoreCase("") || !new PrefsStore(context).getStringOrEmpty(KLConstants.settingBackupUrl).equalsIgnoreCase("");
    }

    /**
     * Removes the session data preference and resets EventTracker's state for this context.
     */
    public static void resetState(Context context) {
        new PrefsStore(context).remove(KLConstants.sessionData);
        EventTracker.reset(context);
    }

    /**
     * The event name is "PER_" plus name, and the stored state changes only when the result
     * differs from what was recorded, through updatePermissionState.
     */
    public static boolean checkPermission(Context context, String permission, ExpiringValue<TriStateOption> expiringValue, String name) {
        boolean granted = false;
        try {
            // Any exception is logged under 314 and reported as not granted.
            granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            setPermissionState(context, "PER_" + name, expiringValue, granted);
        } catch (Throwable th) {
            logError(context, "314", th);
        }
        return granted;
    }

    /**
     * Uses the shared permission granted and denied log flags, so every permission and service
     * check logs under the same pair.
     */
    public static void setPermissionState(Context context, String eventName, ExpiringValue<TriStateOption> expiringValue, boolean granted) {
        updatePermissionState(context, eventName, expiringValue, granted, KLConstants.logPermissionGranted, KLConstants.logPermissionDenied);
    }

    /**
     * Logs and stores only when nothing has been recorded yet (the default state) or the result
     * changed, so repeated identical checks write nothing. Example: stored granted, now denied
     * logs eventName with "0" under deniedLog, then stores TriStateOption.fromFlags(false, false).
     */
    public static void updatePermissionState(Context context, String eventName, ExpiringValue<TriStateOption> expiringValue, boolean granted, TimestampedValue<Boolean> grantedLog, TimestampedValue<Boolean> deniedLog) {
        PrefsStore prefsStore = new PrefsStore(context);
        TriStateOption storedState = prefsStore.getTriState(expiringValue);
        if (storedState.isDefault() || storedState.getBooleanValue() != granted) {
            if (granted) {
                prefsStore.logEvent(eventName, "1", grantedLog);
            } else {
                prefsStore.logEvent(eventName, "0", deniedLog);
            }
            prefsStore.put(expiringValue, TriStateOption.fromFlags(granted, false));
        }
    }

    /**
     * Current wall-clock milliseconds, passed through TimeUtils.normalize.
     */
    public static long getSafeTimestamp() {
        return TimeUtils.normalize(now());
    }

    /**
     * Wall-clock milliseconds, which can jump when the user or network changes the clock.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds since boot, including deep sleep, which do not move when the wall clock is
     * changed.
     */
    public static long uptime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * With a null PackageManager or no matching service, the result is false and is recorded as
     * denied. MATCH_DEFAULT_ONLY limits the query to matches in the default category.
     */
    public static boolean checkServiceRegistered(Context context, Class<?> cls, ExpiringValue<TriStateOption> expiringValue, String eventName) {
        List<ResolveInfo> queryIntentServices;
        PackageManager packageManager = context.getPackageManager();
        // The service counts as registered when something resolves the explicit intent.
        boolean registered = packageManager != null && (queryIntentServices = packageManager.queryIntentServices(new Intent(context, cls), PackageManager.MATCH_DEFAULT_ONLY)) != null && queryIntentServices.size() > 0;
        // eventName is used as given, without the "PER_" prefix that checkPermission adds.
        setPermissionState(context, eventName, expiringValue, registered);
        return registered;
    }

    /**
     * Logs FUN_INIT with the pending source (the literal "null" when none is stored), the result
     * and the code. It removes the pending source so the next init starts without it, and releases
     * SyncState.satelliteLock only after both writes.
     */
    public static void sendInitEvent(PrefsStore prefsStore, String result, String code) {
        String source = prefsStore.getString(KLConstants.pendingInitSource);
        prefsStore.logEvent("FUN_INIT", new String[] {source == null ? "null" : source, result, code}, KLConstants.featureFlagSix100);
        prefsStore.remove(KLConstants.pendingInitSource);
        SyncState.satelliteLock.release();
    }

    /**
     * When interrupted while waiting, the thread's interrupt flag is restored and the method
     * returns without touching any listener or flag.
     */
    public static void refreshLocationUpdates(Context context) {
        try {
            // Serializes listener changes with other holders of KLLocationService.updatesSemaphore.
            KLLocationService.updatesSemaphore.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        try {
            PrefsStore prefsStore = new PrefsStore(context);
            // Acts only when the location service instance exists and GPS updates are marked on.
            // It marks them off, removes every update for locationRelay, then re-registers network
            // updates with zero interval and distance on the main looper if those were on, so GPS
            // is dropped while network updates continue.
            final boolean gpsUpdatesOn = prefsStore.getBoolean(KLConstants.GPS_UPDATES_ON);
            if (KLLocationService.getInstance() != null && gpsUpdatesOn) {
                LocationManager locationManager = (LocationManager) KLLocationService.getInstance().getApplicationContext().getSystemService("location");
                prefsStore.put(KLConstants.GPS_UPDATES_ON, false);
                boolean networkUpdatesOn = prefsStore.getBoolean(KLConstants.NETWORK_UPDATES_ON);
                locationManager.removeUpdates(KLLocationService.getInstance().locationRelay);
                if (networkUpdatesOn) {
                    locationManager.requestLocationUpdates("network", 0, 0.0f, KLLocationService.getInstance().locationRelay, KLLocationService.getInstance().getMainLooper());
                }
            }
        } finally {
            // Released in finally, so an exception from LocationManager cannot leave the semaphore
            // held.
            KLLocationService.updatesSemaphore.release();
        }
    }

    /**
     * The id is stored under settingBackupUrl, which hasStoredCredentials reads as a credential. A
     * change also logs UUSID and submits a UniqueID tracker event.
     */
    public static void storeUniqueId(Context context, String uniqueId, boolean force) {
        PrefsStore prefsStore = new PrefsStore(context);
        String storedId = prefsStore.getString(KLConstants.settingBackupUrl);
        if (uniqueId == null) {
            uniqueId = "";
        }
        // null counts as an empty id, and the comparison ignores case. force logs and tracks even
        // when the id is unchanged.
        if (force || storedId == null || !storedId.equalsIgnoreCase(uniqueId)) {
            prefsStore.logEvent("UUSID", uniqueId, KLConstants.logUniqueId);
            prefsStore.put(KLConstants.settingBackupUrl, uniqueId);
            new EventTracker(context).withName("UniqueID").apply();
        }
    }

    public static String getStoredUser(Context context) {
        return readStoredUser(new PrefsStore(context));
    }

    /**
     * Returns the raw stored string. Callers compare it with the key's own value to tell whether a
     * real user id is present.
     */
    public static String readStoredUser(PrefsStore prefsStore) {
        return prefsStore.getString(KLConstants.settingUserId);
    }

    /**
     * The server has given this device a user id.
     */
    public static boolean isUserValid(PrefsStore prefsStore) {
        // The comparison ignores case.
        return !readStoredUser(prefsStore).equalsIgnoreCase(KLConstants.settingUserId.getValue());
    }

    /**
     * Returns true only when a new id is stored and CallbackNotifier.notifyUserChange has run. A
     * null id, the key's own value, or the already stored id (ignoring case) returns false with no
     * write. Example: stored "abc" and new "ABC" gives false and no notification.
     */
    public static boolean updateUser(Context context, PrefsStore prefsStore, String userId) {
        boolean changed = true;
        if (userId == null || userId.equalsIgnoreCase(KLConstants.settingUserId.getValue())) {
            return false;
        }
        String storedUser = readStoredUser(prefsStore);
        if (storedUser.equalsIgnoreCase(KLConstants.settingUserId.getValue())) {
            changed = true;
        } else if (storedUser.equalsIgnoreCase(userId)) {
            changed = false;
        }
        if (!changed) {
            return false;
        }
        prefsStore.put(KLConstants.settingUserId, userId);
        CallbackNotifier.notifyUserChange(context, userId);
        return true;
    }

    public static void stopForegroundService(Service service) {
        // true also removes the foreground notification.
        service.stopForeground(true);
    }

    private static void ignoreFlags(Context context, boolean argFlag1, boolean argFlag2) {
    }

    public static void ignoreMessage(Context context, String message) {
    }

    public static void ignoreHandler(Context context, boolean event, MasterSlaveState state) {
    }

    /**
     * Does nothing unless INDICATOR_IDLE is set, and also shows nothing when no indicator icon is
     * configured, because startForegroundNotification then returns before startForeground.
     */
    public static void updateForegroundNotification(Service service, boolean shortIdle) {
        PrefsStore prefsStore = new PrefsStore(service);
        if (prefsStore.getBoolean(KLConstants.INDICATOR_IDLE)) {
            // Both texts share id 156211, so switching shortIdle replaces the shown text. The title
            // comes from INDICATOR_IDLE_TITLE.
            if (shortIdle) {
                startForegroundNotification(service, prefsStore.getString(KLConstants.INDICATOR_IDLE_TITLE), prefsStore.getString(KLConstants.idleModeText), false, 156211);
            } else {
                startForegroundNotification(service, prefsStore.getString(KLConstants.INDICATOR_IDLE_TITLE), prefsStore.getString(KLConstants.idleModeLongText), false, 156211);
            }
        }
    }

    /**
     * The sampling indicator uses id 156212, separate from the idle id 156211, so each replaces
     * only its own notification. It is shown only when INDICATOR_SAMPLE is set and an icon
     * resource is configured.
     */
    public static void showForegroundNotification(Service service) {
        PrefsStore prefsStore = new PrefsStore(service);
        if (prefsStore.getBoolean(KLConstants.INDICATOR_SAMPLE)) {
            startForegroundNotification(service, prefsStore.getString(KLConstants.notificationTitle), prefsStore.getString(KLConstants.samplingNotificationText), false, 156212);
        }
    }

    /**
     * Returns -1 when the package lookup fails. Otherwise the manifest versionCode is returned.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return -1;
        }
        return packageInfo.versionCode;
    }

    /**
     * Does nothing unless battery logging is enabled. A positive interval logs at most once per
     * expired interval since the timestamp stored under settingIdleTime, and that timestamp is
     * refreshed only when it logs. An interval of 0 logs on every call, and a negative one never
     * logs.
     */
    public static void logBatteryState(Context context, PrefsStore prefsStore) {
        if (prefsStore.isEnabled(KLConstants.logBattery)) {
            boolean shouldLog;
            float interval = prefsStore.getFloat(KLConstants.batteryLogInterval);
            if (interval > 0.0f) {
                long now = now();
                if (isIntervalExpired(now, prefsStore.getLong(KLConstants.settingIdleTime), TimeUtils.toMillis(interval), true)) {
                    prefsStore.put(KLConstants.settingIdleTime, now);
                    shouldLog = true;
                } else {
                    shouldLog = false;
                }
            } else {
                shouldLog = interval == 0.0f;
            }
            if (shouldLog) {
                try {
                    // Registering a null receiver only returns the sticky BATTERY_CHANGED intent,
                    // with no receiver left registered. The log line reads "level/scale, plugged,
                    // health, status", and -1 marks any missing extra. Failures are recorded under
                    // code 390.
                    Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    if (batteryStatus != null) {
                        int health = batteryStatus.getIntExtra("health", -1);
                        int level = batteryStatus.getIntExtra("level", -1);
                        int plugged = batteryStatus.getIntExtra("plugged", -1);
                        prefsStore.logEvent("BATTERY", String.valueOf(level) + "/" + batteryStatus.getIntExtra("scale", -1) + ", " + plugged + ", " + health + ", " + batteryStatus.getIntExtra("status", -1), KLConstants.logBattery);
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    recordError(prefsStore, "390", th);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Steps run in this order: one-time init, receiver registration, optional battery log, event
     * processing when enabled, and then wake lock reconciliation. The caller must keep the
     * returned task, because it may be new, the same one, or null after a release scheduled 5000
     * ms later.
     */
    public static WakeLockTask prepareSession(Context context, PrefsStore prefsStore, WakeLockTask wakeLockTask, String tag, boolean skipBatteryLog) {
        KitLocateInitializer.initOnce(context);
        ReceiverManager.getInstance().registerReceivers(context);
        if (!skipBatteryLog) {
            logBatteryState(context, prefsStore);
        }
        if (prefsStore.isEnabled(KLConstants.eventProcessingEnabled)) {
            new EventTracker(context).process();
        }
        // Without a task and with avoid-idle set, a new session wake lock is created. With a task
        // and avoid-idle set, the same task is returned. Without a task and without avoid-idle,
        // null is returned.
        if (wakeLockTask == null) {
            if (IterationParams.hasAvoidIdle(prefsStore)) {
                return new WakeLockTask(context, tag, true, KLConstants.sessionWakeLockLog);
            }
        } else if (!IterationParams.hasAvoidIdle(prefsStore)) {
            wakeLockTask.releaseLater(context, 5000L);
            return null;
        }
        return wakeLockTask;
    }

    private static int getDrawableId(Context context, String name) {
        // Returns 0 for a null or empty name, and Resources.getIdentifier also returns 0 when no
        // drawable has that name. Callers treat 0 as meaning there is no icon.
        return (name == null || name.equalsIgnoreCase("")) ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Returns false without calling startForeground when no indicator icon resolves. Otherwise the
     * service goes to the foreground with an ongoing notification that is not auto-cancelled,
     * whose empty intent opens nothing specific.
     */
    private static boolean startForegroundNotification(Service context, String title, String text, boolean lightScreen, int notificationId) {
        int drawableId = getDrawableId(context, new PrefsStore(context).getString(KLConstants.INDICATOR_ICON));
        if (drawableId == 0) {
            return false;
        }
        if (lightScreen) {
            new WakeLockTask(context, WakeLockTask.getWakeFlags(context, true), 5000L, "Notification", false, KLConstants.notificationWakeLockLog);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        if (KLConstants.sdkHoneycomb) {
            KLNotificationCompat.Builder builder = new KLNotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(drawableId);
            builder.setAutoCancel(false);
            builder.setTitle(title);
            builder.setOngoing(true);
            builder.setText(text);
            if (KLConstants.sdkJellyBean) {
                notification = builder.build();
            } else {
                notification = builder.buildLegacy();
            }
        } else {
            notification = new Notification();
            notification.icon = drawableId;
            notification.setLatestEventInfo(context, title, text, pendingIntent);
            // FLAG_ONGOING_EVENT: the notification cannot be swiped away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        context.startForeground(notificationId, notification);
        return true;
    }

    /**
     * The location permissions are checked first. The coarse one is checked only when the fine one
     * is missing, so it alone is recorded in that case. Availability then depends only on whether
     * the class named "u" loads, with linkage errors treated like exceptions. The result is always
     * recorded under PER_GOOGLE_PLAY_SERVICES, even when no load was attempted.
     */
    public static boolean checkGooglePlayServices(Context context) {
        boolean available = false;
        if (checkPermission(context, "android.permission.ACCESS_FINE_LOCATION", KLConstants.permFineLocationState, "ACCESS_FINE_LOCATION") || checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION", KLConstants.permCoarseLocationState, "ACCESS_COARSE_LOCATION")) {
            try {
                Class.forName("u");
                available = true;
            } catch (LinkageError | Exception e) {
            }
        }
        setPermissionState(context, "PER_GOOGLE_PLAY_SERVICES", KLConstants.permPlayServicesState, available);
        return available;
    }

    public static long getNextSquelchTime(PrefsStore prefsStore) {
        // Gathers the stored squelch settings and evaluates them against the current time.
        return computeSquelchDelay(prefsStore, prefsStore.isEnabled(KLConstants.squelchEnabled), prefsStore.getStringOrEmpty(KLConstants.squelchStartTimes), prefsStore.getStringOrEmpty(KLConstants.squelchEndTimes), prefsStore.getLong(KLConstants.squelchMaxSeconds), prefsStore.getLong(KLConstants.squelchRandomSeconds), Calendar.getInstance());
    }

    /**
     * Start and end times are HHMM values, either one for all days or seven comma separated
     * ones (Sunday first), negative for none. Returns the delay until the current squelch
     * window ends, or -1 when no window is active.
     */
    public static long computeSquelchDelay(PrefsStore prefsStore, boolean enabled, String startTimes, String endTimes, long maxSeconds, long randomSeconds, Calendar calendar) {
        long delayMillis = -1;
        if (enabled && !startTimes.equalsIgnoreCase("") && !endTimes.equalsIgnoreCase("")) {
            // checkedDays stays -1 unless the seven-value look-back runs. The later end checks use
            // it to know whether the window started on an earlier day.
            int checkedDays = -1;
            // today runs from 0 (Sunday) to 6, which matches the indexes of the seven
            // comma-separated values.
            int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int hours = calendar.get(Calendar.HOUR_OF_DAY) * 100;
            int nowTime = calendar.get(Calendar.MINUTE) + hours;
            boolean active = true;
            String[] starts = startTimes.split(",");
            String[] ends = endTimes.split(",");
            int startDay = -1;
            int startTime = -1;
            // A single start applies to every day, and a negative value turns squelch off.
            if (starts.length == 1) {
                startTime = Integer.valueOf(starts[0]);
                startDay = today;
                active = startTime >= 0;
            } else if (starts.length == 7) {
                startTime = Integer.valueOf(starts[today]);
                // When today has no start or its start is still ahead, the loop walks back up to
                // six days for the most recent start. Example: Wednesday at 01:00 with Tuesday
                // starting at 2200 stops on Tuesday with checkedDays 0.
                if (startTime < 0 || nowTime < startTime) {
                    // look back for the most recent day on which a window started
                    checkedDays = 0;
                    startDay = today;
                    while (true) {
                        if (checkedDays >= 6) {
                            active = false;
                            break;
                        }
                        startDay--;
                        if (startDay < 0) {
                            startDay = 6;
                        }
                        startTime = Integer.valueOf(starts[startDay]);
                        if (startTime >= 0) {
                            active = true;
                            break;
                        }
                        checkedDays++;
                    }
                    // When no earlier day has a start, the window is taken from today. It is
                    // active only if today has a start of zero or more.
                    if (!active) {
                        startTime = Integer.valueOf(starts[today]);
                        if (startTime >= 0) {
                            active = true;
                            startDay = today;
                        } else {
                            startDay = today;
                        }
                    }
                } else {
                    active = true;
                    startDay = today;
                }
            }
            if (active) {
                // A single negative end leaves the window active with no end test. An end below
                // the start is an overnight window and is shifted by 2400 like isTimeInRange, but
                // here the end is exclusive. Example: 2200 to 600 at 01:30 gives 2530 < 3000,
                // which is active.
                if (ends.length == 1) {
                    int endTime = Integer.valueOf(ends[0]);
                    if (endTime >= 0) {
                        int adjustedNow;
                        if (endTime < startTime) {
                            if (nowTime < startTime) {
                                adjustedNow = nowTime + 2400;
                            } else {
                                adjustedNow = nowTime;
                            }
                            endTime += 2400;
                        } else {
                            adjustedNow = nowTime;
                        }
                        active = startTime <= adjustedNow && adjustedNow < endTime;
                    }
                } else if (ends.length == 7) {
                    // With per-day ends, a window is closed when today's end has passed. It is
                    // also closed when any skipped day between the start day and today has an end.
                    // This loop decrements today, which is why the offset below reads DAY_OF_WEEK
                    // from the calendar again.
                    int endTime = Integer.valueOf(ends[today]);
                    if (endTime >= 0 && endTime <= nowTime) {
                        active = false;
                    } else {
                        if (checkedDays >= 0) {
                            for (int k = 0; k < checkedDays; k++) {
                                if (--today < 0) {
                                    today = 6;
                                }
                                if (Integer.valueOf(ends[today]) >= 0) {
                                    active = false;
                                    break;
                                }
                            }
                        }
                        // The day reached by one more step back is the start day. When days were
                        // skipped, an end there at or after its start means the window closed on
                        // that same day.
                        if (active && checkedDays > 0 && Integer.valueOf(ends[--today < 0 ? 6 : today]) >= startTime) {
                            active = false;
                        }
                    }
                }
                if (active) {
                    int endTime = -1;
                    int dayOffset;
                    int endDay;
                    // A single end that lies before now belongs to tomorrow. Example: start 2200,
                    // end 600 at 23:00 gives dayOffset 1 and ((6 + 24 - 23) * 60 + 0) * 60 = 25200
                    // seconds.
                    if (ends.length == 1) {
                        endTime = Integer.valueOf(ends[0]);
                        if (nowTime > endTime) {
                            dayOffset = 1;
                            endDay = startDay;
                        } else {
                            dayOffset = 0;
                            endDay = startDay;
                        }
                    } else if (ends.length == 7) {
                        endTime = Integer.valueOf(ends[startDay]);
                        // When the start day has no end, or its end lies before now, the next day
                        // with an end is searched up to seven days ahead. dayOffset ends as the
                        // number of days from today.
                        if (endTime < 0 || endTime < nowTime) {
                            dayOffset = 0;
                            endDay = startDay;
                            // find the next day that has an end time
                            for (int k = 0; k < 7; k++) {
                                endDay++;
                                dayOffset++;
                                if (endDay > 6) {
                                    endDay = 0;
                                }
                                endTime = Integer.valueOf(ends[endDay]);
                                if (endTime >= 0) {
                                    break;
                                }
                            }
                            // Subtracts the days between the start day and today so that dayOffset
                            // counts from today. Example: start Tuesday (2) with no end, today
                            // Wednesday (3) with end 600: the loop gives offset 1, minus 1 gives
                            // 0, and at 01:00 the delay is 18000 seconds.
                            dayOffset -= (calendar.get(Calendar.DAY_OF_WEEK) - 1 - startDay + 7) % 7;
                        } else {
                            dayOffset = 0;
                            endDay = startDay;
                        }
                    } else {
                        dayOffset = 0;
                        endDay = startDay;
                    }
                    // Hour and minute differences are taken separately, and a negative minute part
                    // is absorbed. Example: end 600, now 130 gives ((6 - 1) * 60 + (0 - 30)) * 60
                    // = 16200 seconds.
                    long seconds = ((endTime / 100 + dayOffset * 24 - nowTime / 100) * 60L + (endTime % 100 - nowTime % 100)) * 60L;
                    // A positive cap maxSeconds shortens the delay. A delay of zero or less is
                    // replaced by maxSeconds itself, so when that is also zero or less the result
                    // stays -1.
                    if (seconds > 0) {
                        if (maxSeconds > 0) {
                            seconds = Math.min(maxSeconds, seconds);
                        }
                    } else {
                        seconds = maxSeconds;
                    }
                    if (seconds > 0) {
                        // A positive randomSeconds adds 0 to randomSeconds - 1 seconds. A negative
                        // one adds between -(|randomSeconds| - 1) and |randomSeconds| - 1 seconds,
                        // so the delay can also shrink.
                        if (randomSeconds != 0) {
                            seconds = (randomSeconds > 0 ? Math.abs(new Random().nextLong() % randomSeconds) : new Random().nextLong() % Math.abs(randomSeconds)) + seconds;
                        }
                        // The final delay in seconds, randomness included, is converted with
                        // TimeUtils.toMillis. Only this branch leaves the -1 result.
                        delayMillis = TimeUtils.toMillis(seconds);
                    }
                    // Logged whenever a window is found active, even when the delay stays -1, with
                    // every intermediate value for tracing.
                    prefsStore.logEvent("SQUELCH", new String[]{String.valueOf(startDay), String.valueOf(startTime), String.valueOf(endDay), String.valueOf(endTime), String.valueOf(dayOffset), String.valueOf(nowTime), String.valueOf(seconds), String.valueOf(delayMillis)}, KLConstants.logSquelch);
                }
            }
        }
        return delayMillis;
    }

    /**
     * A null context skips logging silently.
     */
    public static void logError(Context context, String code, Throwable th) {
        if (context != null) {
            recordError(new PrefsStore(context), code, th);
        }
    }

    /**
     * The code is always logged under ERROR when non-null. The message is logged as "ERROR" plus
     * the code only when message logging is on and the code is not in the filter. The filter must
     * wrap each code in commas: ",145,390," hides both of those, and any non-empty filter hides
     * messages with a null code.
     */
    public static void recordError(PrefsStore prefsStore, String code, Throwable th) {
        if (code != null) {
            prefsStore.logEvent("ERROR", code, KLConstants.logErrorCode);
        }
        if (th != null) {
            String message = th.getMessage();
            if (prefsStore.isEnabled(KLConstants.logErrorMessage)) {
                String filter = prefsStore.getStringOrEmpty(KLConstants.errorCodeFilter);
                boolean suppressed = (filter == null || filter.equalsIgnoreCase("") || (code != null && !filter.contains("," + code + ","))) ? false : true;
                if (!suppressed) {
                    prefsStore.logEvent("ERROR" + code, message, KLConstants.logErrorMessage);
                }
            }
        }
    }

    public static boolean isFeatureActive(PrefsStore prefsStore) {
        // Returns the boolean value of the stored tri-state under settingPolicyTau.
        return prefsStore.getTriState(KLConstants.settingPolicyTau).getBooleanValue();
    }

    /**
     * beforeStart bypasses the change check below and enables the consecutive-trigger threshold.
     */
    public static boolean checkSpeedTrigger(Context context, PrefsStore prefsStore, boolean beforeStart) {
        boolean gpsEnabled = false;
        boolean screenState = !ScreenReceiver.isScreenOffState(context, true);
        int threshold;
        boolean networkEnabled;
        boolean triggered;
        // The accelerometer service must be registered and allowed, and the threshold must be zero
        // or more. A negative threshold therefore disables the trigger and clears the stored flags
        // below.
        if (checkServiceRegistered(context, KLAccelerometerService.class, KLConstants.permAccelerometerServiceState, "PER_ACCELEROMETER_SERVICE") && KLAccelerometerService.isAccelerometerAllowed(context, prefsStore) && (threshold = prefsStore.getInt(KLConstants.speedTriggerThreshold)) >= 0) {
            boolean mode = prefsStore.isEnabled(KLConstants.accelerometerMode);
            // The accelerometer key is built with a value from accelerometerMode. Avoid-idle also
            // blocks the trigger.
            if (prefsStore.getTriState(KLConstants.USE_ACCELEROMETER.setValue(TriStateOption.fromFlags(mode, true))).getBooleanValue() && !IterationParams.hasAvoidIdle(prefsStore)) {
                networkEnabled = LocationProviderState.isNetworkEnabled(prefsStore.getContext());
                gpsEnabled = LocationProviderState.isGpsEnabled(prefsStore.getContext());
                boolean check;
                if (!beforeStart) {
                    // skip while nothing changed since the last trigger
                    if (prefsStore.getBoolean(KLConstants.networkWasEnabled) && networkEnabled) {
                        check = false;
                    } else if (prefsStore.getBoolean(KLConstants.gpsWasEnabled) && gpsEnabled) {
                        check = false;
                    } else if (prefsStore.getBoolean(KLConstants.lastScreenState) != screenState) {
                        check = false;
                    } else {
                        check = true;
                    }
                } else {
                    check = true;
                }
                if (check) {
                    // Fires when the measured speed is exactly 0 and the optional speed is below
                    // minSpeedKmh, or when the failure count exceeds maxSpeedReadings.
                    KLSpeedsPackage speeds = KLSpeedsPackage.loadFrom(prefsStore);
                    float minSpeed = prefsStore.getFloat(KLConstants.minSpeedKmh);
                    if (speeds.getSpeedInKmPerHour() == 0.0f && speeds.getOptionalSpeedInKmPerHour() < minSpeed) {
                        triggered = true;
                    } else if (speeds.getFailureCount() > prefsStore.getInt(KLConstants.maxSpeedReadings)) {
                        triggered = true;
                    } else {
                        triggered = false;
                    }
                } else {
                    triggered = false;
                }
            } else {
                gpsEnabled = false;
                networkEnabled = false;
                triggered = false;
            }
            // This applies only when beforeStart is true and the threshold is positive. count holds
            // the consecutive triggers before this call, so the trigger passes on call threshold + 1.
            // Example: threshold 2 suppresses the first two and passes the third. Any miss resets
            // the count to 0.
            if (beforeStart && threshold > 0) {
                int count = prefsStore.getStoredInt(KLConstants.speedTriggerCount);
                if (triggered) {
                    prefsStore.put(KLConstants.speedTriggerCount, count + 1);
                    if (count < threshold) {
                        triggered = false;
                    }
                } else {
                    prefsStore.put(KLConstants.speedTriggerCount, 0);
                }
            }
        } else {
            networkEnabled = false;
            triggered = false;
        }
        // On a trigger before start, a provider that is currently off gets its "was enabled" flag
        // set to true. A later call then skips while that provider is back on. The screen state is
        // saved for the same comparison. Any non-trigger clears all three keys.
        if (triggered) {
            if (beforeStart) {
                if (!gpsEnabled) {
                    prefsStore.put(KLConstants.gpsWasEnabled, true);
                }
                if (!networkEnabled) {
                    prefsStore.put(KLConstants.networkWasEnabled, true);
                }
            }
            prefsStore.put(KLConstants.lastScreenState, screenState);
        } else {
            prefsStore.remove(KLConstants.lastScreenState);
            prefsStore.remove(KLConstants.networkWasEnabled);
            prefsStore.remove(KLConstants.gpsWasEnabled);
        }
        return triggered;
    }

    /**
     * Runs updateRescueState first, with all of its checks and teardown. When rescue is active it
     * clears pending work and sends the same package-removed action with 5 that the inactive path
     * sends.
     */
    public static void resetRescueSchedule(Context context, PrefsStore prefsStore) {
        if (updateRescueState(prefsStore)) {
            prefsStore.clearPending();
            ExtraBasic extra = new ExtraBasic(ExtraBaseObject.getPackageName(context), LocationRequestHandler.RequestKind.PACKAGE_REMOVE_OR_CHANGED_OR_SHUTDOWN_OR_NO_PERMISSIONS.getValue());
            MasterSlaveReceiver.getInstance().getDispatcher().sendAction(context, extra, 5);
        }
    }
}
