/*
 * Gathers the library's settings into static fields, each built once when the class is first
 * initialized. Local settings are ExpiringValue or ExpiringValueHolder objects numbered in one
 * ascending sequence from 1 to 238. Server-tunable settings are TimestampedValue objects numbered
 * 31 to 85, 1000 to 1229 and 6000 to 6933. A number repeats only across these two families, never
 * within one. Static initializers run in text order, so the few defaults computed from another
 * field (the sync, alarm and wake intervals) depend on that field being declared earlier. The
 * class also holds Android SDK level flags, three fixed UUIDs, a ResultCode enum and the version
 * string.
 */
package com.kl.kitlocate.shared;

import android.os.Build;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.interfaces.KLMotionDetection;

import java.util.UUID;

import unnamed.ExpiringValue;
import unnamed.ExpiringValueHolder;
import unnamed.LocateHelper;
import unnamed.ParkingDetection;
import unnamed.TimestampedValue;
import unnamed.TriStateOption;

@KitLocateInterface
public class KLConstants {




    /**
     * Nothing here is read from an ExpiringValue or TimestampedValue, so no stored value can
     * change the result. Callers comparing against it compare with a compile-time constant.
     */
    @KitLocateInterface
    public static int getErrorIntValue() {
        // This -1 is a separate literal. The -1 defaults further down (settingErrorCode,
        // settingPriorityLevel, settingSentDeviceInfoVersion) do not follow it, so changing this return value
        // leaves them as they are.
        return -1;
    }




    /**
     * Each UUID is built from two fixed 64-bit halves, most significant bits first and least
     * significant second, as java.util.UUID(long, long) takes them. The halves are literals, so
     * every process produces the same three identifiers and they compare equal across runs.
     */
    public static final UUID uuidPrimary = new UUID(
            -1086992350051677920L,
            -9166449839772436563L
    );
    /**
     * Like uuidPrimary, this is a fixed literal pair. The three UUIDs differ in both halves, so
     * none equals another.
     */
    public static final UUID uuidSecondary = new UUID(
            -943726753474198760L,
            -6960409476484605552L
    );
    /**
     * UUID.equals and hashCode depend on both halves, so changing either literal yields a
     * different identifier that no longer matches the old one.
     */
    public static final UUID uuidTertiary = new UUID(
            6360606176927696520L,
            -7251406271276223000L
    );
    /**
     * Read once from Build.VERSION.SDK_INT during static initialization. Every sdk flag below and
     * useApi9Notifications compares against this one copy, so they all reflect the same running
     * API level.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Each flag is true when the device's API level is at or above the named release, so the flags
     * are cumulative. On API 16 (Jelly Bean), sdkFroyo, sdkHoneycomb, sdkIceCreamSandwich and
     * sdkJellyBean are true, while sdkJellyBeanMr1 (17) and sdkKitKat (19) are false.
     */
    public static final boolean sdkFroyo = (sdkVersion >= Build.VERSION_CODES.FROYO);
    public static final boolean sdkHoneycomb = (sdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    public static final boolean sdkIceCreamSandwich = (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    public static final boolean sdkJellyBean = (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN);
    public static final boolean sdkJellyBeanMr1 = (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    /**
     * KitKat (API 19) is the highest release with a flag here. Code needing a later level has to
     * compare sdkVersion itself.
     */
    public static final boolean sdkKitKat = (sdkVersion >= Build.VERSION_CODES.KITKAT);




    /**
     * Local settings start here. Each ExpiringValue receives a number and a default, and some
     * receive a third argument true. The default expression is evaluated once, when this class
     * initializes. settingUserId starts from an empty string rather than null.
     */
    public static final ExpiringValue<String> settingUserId =
            new ExpiringValue<>(1, "");
    /**
     * The default is whatever LocateHelper.getSafeTimestamp() returns while KLConstants is being
     * initialized. The call runs once, during class loading, and this class never calls it again
     * for this field.
     */
    public static final ExpiringValue<Long> settingInstallTime =
            new ExpiringValue<>(2, LocateHelper.getSafeTimestamp());
    /**
     * Starts from the literal 0L, unlike settingInstallTime and settingSessionStartTime, whose
     * defaults come from LocateHelper at class load.
     */
    public static final ExpiringValue<Long> settingLastSyncTime =
            new ExpiringValue<>(3, 0L);
    /**
     * Here true is the default value, not the third argument. A Boolean entry that also passes the
     * third argument looks like settingDebugMode: number, false, true.
     */
    public static final ExpiringValue<Boolean> settingFirstRunFlag =
            new ExpiringValue<>(4, true);
    /**
     * settingFirstVersion and settingFirstVersionCopy start from the same literal FIRSTVERSION
     * under numbers 5 and 6. They are separate objects with separate numbers.
     */
    public static final ExpiringValue<String> settingFirstVersion =
            new ExpiringValue<>(5, "FIRSTVERSION");
    public static final ExpiringValue<String> settingFirstVersionCopy =
            new ExpiringValue<>(6, "FIRSTVERSION");
    /**
     * The first entry to pass the third argument true. Number 8 is skipped between this entry and
     * settingLastCheckTime, and numbers 10 through 17 come after it.
     */
    public static final ExpiringValue<Boolean> settingDebugMode =
            new ExpiringValue<>(7, false, true);
    public static final ExpiringValue<Long> settingLastCheckTime =
            new ExpiringValue<>(9, 0L);
    /**
     * TriStateOption defaults come in three forms across the file: DEFAULT_FALSE, DEFAULT_TRUE and
     * plain FALSE. Plain FALSE is used only by settingStatusFlag and drivingDetectionFeature.
     */
    public static final ExpiringValue<TriStateOption> settingPowerMode =
            new ExpiringValue<>(18, TriStateOption.DEFAULT_FALSE, true);
    /**
     * Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not the most negative one.
     * The default is therefore just above zero, and a test such as value > 0 is true for it.
     */
    public static final ExpiringValue<Float> settingMinDistance =
            new ExpiringValue<>(19, Float.MIN_VALUE, true);
    /**
     * Float.MAX_VALUE, about 3.4e38, is the largest finite float. This default and
     * settingMinDistance's sit at opposite ends of the positive float range.
     */
    public static final ExpiringValue<Float> PERIODIC_MINIMUM_DISTANCE =
            new ExpiringValue<>(21, Float.MAX_VALUE, true);
    /**
     * Defaults to null, like settingServerUrl, settingBackupUrl and the lastSent entries. A reader
     * of the default therefore gets no string until something else is stored.
     */
    public static final ExpiringValue<String> settingAuthToken =
            new ExpiringValue<>(22, null, true);
    /**
     * ExpiringValueHolder takes no default value, only a number and, here, true. Holders share the
     * numbering sequence of ExpiringValue, so 23 belongs to this holder and to no ExpiringValue.
     */
    public static final ExpiringValueHolder<String> settingStringListOne =
            new ExpiringValueHolder<>(23, true);
    /**
     * Defaults to -1L, while settingIntervalMs and settingRetryIntervalMs below start at 10000L.
     * Numbers 24 to 26 are unused.
     */
    public static final ExpiringValue<Long> PERIODIC_MINIMUM_TIME =
            new ExpiringValue<>(27, -1L, true);
    /**
     * settingSyncIntervalMs copies this field's value during initialization, so this declaration
     * must stay above it. If getValue() returns the 10000L default at that moment, the sync
     * interval also starts at 10000L.
     */
    public static final ExpiringValue<Long> settingIntervalMs =
            new ExpiringValue<>(28, 10000L);
    public static final ExpiringValue<Long> settingRetryIntervalMs =
            new ExpiringValue<>(29, 10000L);
    /**
     * ALARM_INTERVAL and settingLastWakeInterval both copy this value at class initialization, so
     * this declaration has to stay above theirs. If getValue() yields the -1L default then, both
     * start at -1L.
     */
    public static final ExpiringValue<Long> settingSamplingMs =
            new ExpiringValue<>(30, -1L);
    public static final ExpiringValue<Boolean> settingAutoStartFlag =
            new ExpiringValue<>(32, true);
    public static final ExpiringValue<Boolean> LOCATION_SERVICE_ACTIVE =
            new ExpiringValue<>(33, false);
    /**
     * Another default taken from LocateHelper.getSafeTimestamp() at class load. It is a separate
     * call from settingInstallTime's, so the two defaults can differ by the time between the two
     * initializers.
     */
    public static final ExpiringValue<Long> settingSessionStartTime =
            new ExpiringValue<>(34, LocateHelper.getSafeTimestamp());
    public static final ExpiringValue<Long> settingSessionCount =
            new ExpiringValue<>(35, 0L);
    /**
     * settingServerUrl passes no third argument while settingBackupUrl does. Both start from null.
     */
    public static final ExpiringValue<String> settingServerUrl =
            new ExpiringValue<>(36, null);
    public static final ExpiringValue<String> settingBackupUrl =
            new ExpiringValue<>(37, null, true);
    /**
     * The argument settingIntervalMs.getValue() is evaluated once, during static initialization,
     * and the resulting Long becomes this field's default. Static fields initialize in text order.
     * Moving this declaration above settingIntervalMs would be an illegal forward reference and
     * not compile. Reaching the field as KLConstants.settingIntervalMs from above would find null
     * and throw NullPointerException.
     */
    public static final ExpiringValue<Long> settingSyncIntervalMs =
            new ExpiringValue<>(42, settingIntervalMs.getValue());
    /**
     * 2000L has the same value as the 2000 defaults of rangeIntervalOne and rangeDurationTwo in
     * the TimestampedValue block, but each is its own literal under its own number.
     */
    public static final ExpiringValue<Long> settingBatchWindowMs =
            new ExpiringValue<>(44, 2000L);
    /**
     * INDICATOR_SAMPLE and INDICATOR_IDLE are Boolean entries that start false and pass true.
     * INDICATOR_ICON and MESSAGE_ICON are String entries that start null and also pass true.
     */
    public static final ExpiringValue<Boolean> INDICATOR_SAMPLE =
            new ExpiringValue<>(45, false, true);
    /**
     * NETWORK_UPDATES_ON through UPDATES_REQUESTED fill 47 to 50, all start false and take no
     * third argument, as does LOCATION_SERVICE_ACTIVE at 33. Number 46 is unused.
     */
    public static final ExpiringValue<Boolean> NETWORK_UPDATES_ON =
            new ExpiringValue<>(47, false);
    public static final ExpiringValue<Boolean> GPS_UPDATES_ON =
            new ExpiringValue<>(48, false);
    public static final ExpiringValue<Boolean> HELPER_UPDATES_ON =
            new ExpiringValue<>(49, false);
    public static final ExpiringValue<Boolean> UPDATES_REQUESTED =
            new ExpiringValue<>(50, false);
    public static final ExpiringValue<Long> settingRetryCount =
            new ExpiringValue<>(51, 0L);
    /**
     * A second holder that takes true, with TriStateOption elements.
     * PERIODIC_BOTH_REQUIRED_DEFAULT near the end of the class is a separate
     * TimestampedValue<Boolean> that starts false.
     */
    public static final ExpiringValueHolder<TriStateOption> PERIODIC_BOTH_REQUIRED =
            new ExpiringValueHolder<>(54, true);
    public static final ExpiringValue<Boolean> settingNotifyFlag =
            new ExpiringValue<>(57, false);
    /**
     * The default comes from LocateHelper.now(), not from getSafeTimestamp() as for
     * settingInstallTime and settingSessionStartTime. Each helper call runs once, during class
     * initialization.
     */
    public static final ExpiringValue<Long> LAST_ALARM_TIME =
            new ExpiringValue<>(58, LocateHelper.now());
    /**
     * Copies settingSamplingMs at initialization. If getValue() returns the sampling default of
     * -1L, this also starts at -1L. Keep this declaration below settingSamplingMs for the same
     * ordering reason as settingSyncIntervalMs.
     */
    public static final ExpiringValue<Long> ALARM_INTERVAL =
            new ExpiringValue<>(59, settingSamplingMs.getValue());
    /**
     * A separate LocateHelper.now() call from the one for LAST_ALARM_TIME, so the two defaults
     * can differ.
     */
    public static final ExpiringValue<Long> settingLastWakeTime =
            new ExpiringValue<>(60, LocateHelper.now());
    /**
     * Same dependency on settingSamplingMs as ALARM_INTERVAL. Each copies the value
     * independently at initialization.
     */
    public static final ExpiringValue<Long> settingLastWakeInterval =
            new ExpiringValue<>(61, settingSamplingMs.getValue());
    /**
     * settingWakeCount, settingSessionCount, settingRetryCount and the motion, idle and still
     * counts all start at 0L and are Long.
     */
    public static final ExpiringValue<Long> settingWakeCount =
            new ExpiringValue<>(62, 0L);
    /**
     * geofenceFeatureKey, periodicFeatureKey and SYNC_GEOFENCE take 64 to 66 in a row, and number
     * 63 is unused.
     */
    public static final ExpiringValue<TriStateOption> geofenceFeatureKey =
            new ExpiringValue<>(64, TriStateOption.DEFAULT_FALSE, true);
    public static final ExpiringValue<TriStateOption> periodicFeatureKey =
            new ExpiringValue<>(65, TriStateOption.DEFAULT_FALSE, true);
    /**
     * Starts from DEFAULT_TRUE, while geofenceFeatureKey and periodicFeatureKey start from
     * DEFAULT_FALSE, even though all three pass true as the third argument.
     */
    public static final ExpiringValue<TriStateOption> SYNC_GEOFENCE =
            new ExpiringValue<>(66, TriStateOption.DEFAULT_TRUE, true);
    /**
     * -1f lies below every non-negative accuracy value. settingSpeedLimit at 71 starts at 200f,
     * and both pass true.
     */
    public static final ExpiringValue<Float> settingAccuracyThreshold =
            new ExpiringValue<>(67, -1f, true);
    /**
     * A holder at 68 between settingAccuracyThreshold and settingDeadlineMs. It has no default,
     * unlike the server entry accelerometerMode (1211), which starts true.
     */
    public static final ExpiringValueHolder<TriStateOption> USE_ACCELEROMETER =
            new ExpiringValueHolder<>(68, true);
    /**
     * settingDeadlineMs and settingExpiryMs both start at -1L and pass no third argument.
     */
    public static final ExpiringValue<Long> settingDeadlineMs =
            new ExpiringValue<>(69, -1L);
    public static final ExpiringValue<Long> settingExpiryMs =
            new ExpiringValue<>(70, -1L);
    public static final ExpiringValue<Float> settingSpeedLimit =
            new ExpiringValue<>(71, 200f, true);
    /**
     * MESSAGE_ICON through GPS_HIDDEN_USE all pass true. The two HIDDEN_USE entries are Boolean
     * and start false, and number 75 is unused after them.
     */
    public static final ExpiringValue<String> MESSAGE_ICON =
            new ExpiringValue<>(72, null, true);
    public static final ExpiringValue<Boolean> WIFI_HIDDEN_USE =
            new ExpiringValue<>(73, false, true);
    public static final ExpiringValue<Boolean> GPS_HIDDEN_USE =
            new ExpiringValue<>(74, false, true);
    /**
     * From here through permAccelerometerServiceState, every TriStateOption default is DEFAULT_TRUE and none
     * passes a third argument. The numbers run 76 to 92 with 87 unused.
     */
    public static final ExpiringValue<TriStateOption> permWifiState =
            new ExpiringValue<>(76, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permFineLocationState =
            new ExpiringValue<>(77, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permBroadcastState =
            new ExpiringValue<>(78, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permNetworkState =
            new ExpiringValue<>(79, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permChangeWifiState =
            new ExpiringValue<>(80, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permCoarseLocationState =
            new ExpiringValue<>(81, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permWakeLockState =
            new ExpiringValue<>(82, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permInternetState =
            new ExpiringValue<>(83, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permPhoneState =
            new ExpiringValue<>(84, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permKitlocateState =
            new ExpiringValue<>(85, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permRescueServiceState =
            new ExpiringValue<>(86, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> settingPolicyMu =
            new ExpiringValue<>(88, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> settingPolicyNu =
            new ExpiringValue<>(89, TriStateOption.DEFAULT_TRUE);
    /**
     * The only Boolean inside the 76-to-92 permission run. It starts false.
     */
    public static final ExpiringValue<Boolean> settingPolicyXi =
            new ExpiringValue<>(90, false);
    public static final ExpiringValue<TriStateOption> permLocationServiceState =
            new ExpiringValue<>(91, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<TriStateOption> permAccelerometerServiceState =
            new ExpiringValue<>(92, TriStateOption.DEFAULT_TRUE);
    /**
     * Starts null and passes true. The event-name strings that follow carry fixed default texts
     * instead.
     */
    public static final ExpiringValue<String> callbackClassName =
            new ExpiringValue<>(93, null, true);
    /**
     * Event names 94 to 97 sit four numbers before the receiver holders 98 to 101: periodic 94
     * with 98, geofenceIn 95 with 99, geofenceOut 96 with 100, and single 97 with 101.
     */
    public static final ExpiringValue<String> periodicLocationEvent =
            new ExpiringValue<>(94, "gotPeriodicLocation");
    public static final ExpiringValue<String> geofenceInEvent =
            new ExpiringValue<>(95, "geofenceIn");
    public static final ExpiringValue<String> geofenceOutEvent =
            new ExpiringValue<>(96, "geofenceOut");
    public static final ExpiringValue<String> singleLocationEvent =
            new ExpiringValue<>(97, "gotSingleLocation");
    /**
     * These holders use the one-argument constructor, unlike settingStringListOne and
     * PERIODIC_BOTH_REQUIRED above, which also pass true.
     */
    public static final ExpiringValueHolder<String> periodicLocationReceiver =
            new ExpiringValueHolder<>(98);
    public static final ExpiringValueHolder<String> geofenceInReceiver =
            new ExpiringValueHolder<>(99);
    public static final ExpiringValueHolder<String> geofenceOutReceiver =
            new ExpiringValueHolder<>(100);
    public static final ExpiringValueHolder<String> singleLocationReceiver =
            new ExpiringValueHolder<>(101);
    /**
     * Number 107 follows 101, and 102 to 106 are unused.
     */
    public static final ExpiringValue<Long> settingLastEventTime =
            new ExpiringValue<>(107, -1L);
    public static final ExpiringValue<TriStateOption> permPlayServicesState =
            new ExpiringValue<>(108, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<Boolean> settingSquelchSleeping =
            new ExpiringValue<>(109, false);
    /**
     * The init and user-change names (110 to 112) sit three numbers before their holders (113 to
     * 115), so initSuccessCallback at 110 lines up with initSuccessReceiver at 113.
     */
    public static final ExpiringValue<String> initSuccessCallback =
            new ExpiringValue<>(110, "onSuccessInitKitLocate");
    public static final ExpiringValue<String> initFailCallback =
            new ExpiringValue<>(111, "onFailInitKitLocate");
    public static final ExpiringValue<String> userIdChangeCallback =
            new ExpiringValue<>(112, "onChangeKitLocateUserID");
    public static final ExpiringValueHolder<String> initSuccessReceiver =
            new ExpiringValueHolder<>(113);
    public static final ExpiringValueHolder<String> initFailReceiver =
            new ExpiringValueHolder<>(114);
    public static final ExpiringValueHolder<String> userIdChangeReceiver =
            new ExpiringValueHolder<>(115);
    public static final ExpiringValue<Integer> settingErrorCode =
            new ExpiringValue<>(116, -1);
    /**
     * foregroundLocationEvent (117) and its holder (118) are adjacent, unlike the four-apart and
     * three-apart pairs above.
     */
    public static final ExpiringValue<String> foregroundLocationEvent =
            new ExpiringValue<>(117, "gotForegroundOnGoingLocation");
    public static final ExpiringValueHolder<String> foregroundLocationReceiver =
            new ExpiringValueHolder<>(118);
    /**
     * Plain FALSE here, not DEFAULT_FALSE as used by settingPolicySigma at 124. Numbers 120 and
     * 121 are unused.
     */
    public static final ExpiringValue<TriStateOption> settingStatusFlag =
            new ExpiringValue<>(119, TriStateOption.FALSE, true);
    public static final ExpiringValue<Boolean> settingFlagDelta =
            new ExpiringValue<>(122, false);
    public static final ExpiringValue<Long> settingLastFixTime =
            new ExpiringValue<>(123, -1L);
    public static final ExpiringValue<TriStateOption> settingPolicySigma =
            new ExpiringValue<>(124, TriStateOption.DEFAULT_FALSE, true);
    /**
     * STUB_LOCATION_SET (125) and MASTER_ACTIVE (126) start false and take no third argument.
     * STUB_LOCATION_ENABLED (1209) is a separate TimestampedValue that also starts false.
     */
    public static final ExpiringValue<Boolean> STUB_LOCATION_SET =
            new ExpiringValue<>(125, false);
    public static final ExpiringValue<Boolean> MASTER_ACTIVE =
            new ExpiringValue<>(126, false);
    public static final ExpiringValue<TriStateOption> settingPolicyTau =
            new ExpiringValue<>(127, TriStateOption.DEFAULT_TRUE);
    /**
     * WIFI_OPEN, GPS_USE and AVERAGE_RESPONSE_TIME hold Strings and start null. The enum-derived
     * text SMART_SOFT_HIDE appears only in DEFAULT_WIFI_OPEN and DEFAULT_GPS_USE in the
     * TimestampedValue block.
     */
    public static final ExpiringValue<String> WIFI_OPEN =
            new ExpiringValue<>(128, null, true);
    public static final ExpiringValue<String> GPS_USE =
            new ExpiringValue<>(129, null, true);
    public static final ExpiringValue<String> AVERAGE_RESPONSE_TIME =
            new ExpiringValue<>(130, null, true);
    public static final ExpiringValue<String> settingPushToken =
            new ExpiringValue<>(131, null, true);
    /**
     * An Integer -1 that passes the third argument true, unlike settingErrorCode and
     * settingSentDeviceInfoVersion, whose -1 defaults pass none.
     */
    public static final ExpiringValue<Integer> settingPriorityLevel =
            new ExpiringValue<>(132, -1, true);
    public static final ExpiringValue<String> settingPushSenderId =
            new ExpiringValue<>(133, null, true);
    /**
     * Eleven String entries, lastSentAppName through lastSentPushToken, fill 134 to 144 without
     * gaps. All start null and take no third argument.
     */
    public static final ExpiringValue<String> lastSentAppName =
            new ExpiringValue<>(134, null);
    public static final ExpiringValue<String> lastSentAppVersion =
            new ExpiringValue<>(135, null);
    public static final ExpiringValue<String> lastSentSpecificPlatform =
            new ExpiringValue<>(136, null);
    public static final ExpiringValue<String> lastSentOsVersion =
            new ExpiringValue<>(137, null);
    public static final ExpiringValue<String> lastSentDeviceId =
            new ExpiringValue<>(138, null);
    public static final ExpiringValue<String> lastSentMacAddress =
            new ExpiringValue<>(139, null);
    public static final ExpiringValue<String> lastSentPlatform =
            new ExpiringValue<>(140, null);
    public static final ExpiringValue<String> lastSentAppBundle =
            new ExpiringValue<>(141, null);
    public static final ExpiringValue<String> lastSentSdkVersion =
            new ExpiringValue<>(142, null);
    public static final ExpiringValue<String> lastSentUniqueId =
            new ExpiringValue<>(143, null);
    public static final ExpiringValue<String> lastSentPushToken =
            new ExpiringValue<>(144, null);
    /**
     * A holder at 145, directly before pushReceivedEvent (146). It takes neither a default nor a
     * third argument.
     */
    public static final ExpiringValueHolder<String> appKeyByPackage =
            new ExpiringValueHolder<>(145);
    public static final ExpiringValue<String> pushReceivedEvent =
            new ExpiringValue<>(146, "pushReceived");
    /**
     * Starts at 1, while settingMotionCount and the other counts nearby start at 0.
     */
    public static final ExpiringValue<Integer> settingPushCount =
            new ExpiringValue<>(147, 1);
    /**
     * motionStateChangedReceiver (148) comes before its event name (149), the reverse of the order
     * used for the periodic and init pairs.
     */
    public static final ExpiringValueHolder<String> motionStateChangedReceiver =
            new ExpiringValueHolder<>(148);
    public static final ExpiringValue<String> motionStateChangedEvent =
            new ExpiringValue<>(149, "onMotionStateChanged");
    public static final ExpiringValue<Long> settingMotionTime =
            new ExpiringValue<>(150, 0L);
    public static final ExpiringValue<Long> settingMotionCount =
            new ExpiringValue<>(151, 0L);
    /**
     * placesHistoryEvent has no receiver holder in the sequence. Numbers 153 and 154 are unused.
     */
    public static final ExpiringValue<String> placesHistoryEvent =
            new ExpiringValue<>(152, "gotPlacesHistory");
    public static final ExpiringValue<Long> settingPlacesTime =
            new ExpiringValue<>(155, 0L);
    public static final ExpiringValue<Boolean> settingDeleteServerGeofences =
            new ExpiringValue<>(156, false);
    /**
     * SPEED_VALID_KEY, SPEED_KEY, OPTIONAL_SPEED_KEY and SPEED_FAILURE_COUNT_KEY fill 157 to 160
     * with a Boolean false, two 0f floats and an Integer 0.
     */
    public static final ExpiringValue<Boolean> SPEED_VALID_KEY =
            new ExpiringValue<>(157, false);
    public static final ExpiringValue<Float> SPEED_KEY =
            new ExpiringValue<>(158, 0f);
    public static final ExpiringValue<Float> OPTIONAL_SPEED_KEY =
            new ExpiringValue<>(159, 0f);
    public static final ExpiringValue<Integer> SPEED_FAILURE_COUNT_KEY =
            new ExpiringValue<>(160, 0);
    public static final ExpiringValue<Integer> settingIndexOne =
            new ExpiringValue<>(161, 1);
    public static final ExpiringValue<Boolean> settingFlagIota =
            new ExpiringValue<>(162, false, true);
    /**
     * gpsWasEnabled, networkWasEnabled and lastScreenState (163 to 165) all start false. Number
     * 166 is unused.
     */
    public static final ExpiringValue<Boolean> gpsWasEnabled =
            new ExpiringValue<>(163, false);
    public static final ExpiringValue<Boolean> networkWasEnabled =
            new ExpiringValue<>(164, false);
    public static final ExpiringValue<Boolean> lastScreenState =
            new ExpiringValue<>(165, false);
    /**
     * settingFlagNu and settingFlagRho (200) are among the few local Boolean entries whose default
     * is true. Numbers 168, 169 and 171 are unused around here.
     */
    public static final ExpiringValue<Boolean> settingFlagNu =
            new ExpiringValue<>(167, true);
    public static final ExpiringValue<Boolean> settingIgnoreError =
            new ExpiringValue<>(170, false);
    public static final ExpiringValue<Long> settingLastUpdateTime =
            new ExpiringValue<>(172, 0L);
    public static final ExpiringValue<TriStateOption> settingPolicyUpsilon =
            new ExpiringValue<>(173, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<Integer> settingIndexTwo =
            new ExpiringValue<>(174, 0);
    /**
     * The only holder with Long elements. Every other holder holds String or TriStateOption.
     */
    public static final ExpiringValueHolder<Long> settingTimestampList =
            new ExpiringValueHolder<>(175);
    /**
     * Follows the permission pattern outside 76 to 92, with DEFAULT_TRUE and no third argument, as
     * permPlayServicesState at 108 also does.
     */
    public static final ExpiringValue<TriStateOption> permBootCompletedState =
            new ExpiringValue<>(176, TriStateOption.DEFAULT_TRUE);
    public static final ExpiringValue<Boolean> rescueActive =
            new ExpiringValue<>(177, false);
    public static final ExpiringValue<TriStateOption> settingPolicyChi =
            new ExpiringValue<>(178, TriStateOption.DEFAULT_TRUE);
    /**
     * onCallbackExceptionEvent has no receiver holder. Its default text is the literal
     * onCallbackException.
     */
    public static final ExpiringValue<String> onCallbackExceptionEvent =
            new ExpiringValue<>(179, "onCallbackException");
    public static final ExpiringValue<Boolean> INDICATOR_IDLE =
            new ExpiringValue<>(180, false, true);
    public static final ExpiringValue<Integer> settingWarnedAppVersion =
            new ExpiringValue<>(181, 0);
    /**
     * The armed receivers (182, 183) come before their event names (184, 185), two numbers apart.
     */
    public static final ExpiringValueHolder<String> geofenceInArmedReceiver =
            new ExpiringValueHolder<>(182);
    public static final ExpiringValueHolder<String> geofenceOutArmedReceiver =
            new ExpiringValueHolder<>(183);
    public static final ExpiringValue<String> geofenceInArmedEvent =
            new ExpiringValue<>(184, "geofenceInArm");
    public static final ExpiringValue<String> geofenceOutArmedEvent =
            new ExpiringValue<>(185, "geofenceOutArm");
    /**
     * Has the same default text as INDICATOR_IDLE_TITLE below, but under a separate number (187
     * against 189) and a separate object.
     */
    public static final ExpiringValue<String> notificationTitle =
            new ExpiringValue<>(187, "KitLocate");
    /**
     * These notification texts are Java string literals, not Android string resources, so as
     * defaults they read the same on every device locale.
     */
    public static final ExpiringValue<String> samplingNotificationText =
            new ExpiringValue<>(188, "Location sampling");
    public static final ExpiringValue<String> INDICATOR_IDLE_TITLE =
            new ExpiringValue<>(189, "KitLocate");
    public static final ExpiringValue<String> idleModeText =
            new ExpiringValue<>(190, "IDLE Mode");
    public static final ExpiringValue<String> idleModeLongText =
            new ExpiringValue<>(191, "IDLE Mode long");
    /**
     * The idle and still times and counts (192 to 195) start at 0L and take no third argument.
     */
    public static final ExpiringValue<Long> settingIdleTime =
            new ExpiringValue<>(192, 0L);
    public static final ExpiringValue<Long> settingIdleCount =
            new ExpiringValue<>(193, 0L);
    public static final ExpiringValue<Long> settingStillTime =
            new ExpiringValue<>(194, 0L);
    public static final ExpiringValue<Long> settingStillCount =
            new ExpiringValue<>(195, 0L);
    /**
     * settingPolicyPsi is the only settingPolicy entry that starts DEFAULT_TRUE and also passes
     * true. Mu, Nu, Tau, Upsilon, Chi and Omega pass no third argument, and Sigma starts
     * DEFAULT_FALSE.
     */
    public static final ExpiringValue<TriStateOption> settingPolicyPsi =
            new ExpiringValue<>(196, TriStateOption.DEFAULT_TRUE, true);
    public static final ExpiringValue<String> INDICATOR_ICON =
            new ExpiringValue<>(197, null, true);
    /**
     * pendingInitSource and customBroadcastPermission start null and pass no third argument,
     * unlike INDICATOR_ICON and the settingLabel entries nearby.
     */
    public static final ExpiringValue<String> pendingInitSource =
            new ExpiringValue<>(198, null);
    public static final ExpiringValue<String> customBroadcastPermission =
            new ExpiringValue<>(199, null);
    public static final ExpiringValue<Boolean> settingFlagRho =
            new ExpiringValue<>(200, true);
    public static final ExpiringValue<TriStateOption> settingPolicyOmega =
            new ExpiringValue<>(201, TriStateOption.DEFAULT_TRUE);
    /**
     * Starts at -1, while deviceInfoVersion (1109) starts at 1, so as defaults the two versions
     * differ.
     */
    public static final ExpiringValue<Integer> settingSentDeviceInfoVersion =
            new ExpiringValue<>(203, -1);
    /**
     * settingTimeStampTwo and the three labels at 205 to 207 all pass true. Numbers 202 and 208
     * are unused.
     */
    public static final ExpiringValue<Long> settingTimeStampTwo =
            new ExpiringValue<>(204, 0L, true);
    public static final ExpiringValue<String> settingLabelNine =
            new ExpiringValue<>(205, null, true);
    public static final ExpiringValue<String> settingLabelTen =
            new ExpiringValue<>(206, null, true);
    public static final ExpiringValue<String> settingLabelEleven =
            new ExpiringValue<>(207, null, true);
    /**
     * Number 209 is followed by 221, so 210 to 220 are unused.
     */
    public static final ExpiringValue<Integer> settingIndexFive =
            new ExpiringValue<>(209, 0);
    /**
     * parkingDetectionFeature (221) and drivingDetectionFeature (227) both pass true but start
     * from DEFAULT_FALSE and from plain FALSE respectively.
     */
    public static final ExpiringValue<TriStateOption> parkingDetectionFeature =
            new ExpiringValue<>(221, TriStateOption.DEFAULT_FALSE, true);
    /**
     * Holder 223 comes before its event name at 224. Number 222 is unused.
     */
    public static final ExpiringValueHolder<String> parkingDetectedReceiver =
            new ExpiringValueHolder<>(223);
    public static final ExpiringValue<String> parkingDetectedEvent =
            new ExpiringValue<>(224, "parkingDetected");
    /**
     * The true here is the Boolean default. Neither of these two entries passes a third argument.
     */
    public static final ExpiringValue<Boolean> settingAccelerometerAllowedScreenOff =
            new ExpiringValue<>(225, true);
    public static final ExpiringValue<Boolean> settingAccelerometerAllowedScreenOn =
            new ExpiringValue<>(226, true);
    public static final ExpiringValue<TriStateOption> drivingDetectionFeature =
            new ExpiringValue<>(227, TriStateOption.FALSE, true);
    /**
     * drivingSuspectCounter starts at 1 and passes no third argument, while
     * drivingDetectionCounter (230) starts at 0 and passes true.
     */
    public static final ExpiringValue<Integer> drivingSuspectCounter =
            new ExpiringValue<>(228, 1);
    /**
     * Enum.name() returns the declared identifier, so the default is the plain string NOT_ACTIVE.
     * Because the field is a String, nothing ties the stored text to the enum once initialization
     * is done.
     */
    public static final ExpiringValue<String> drivingMotionState =
            new ExpiringValue<>(229, KLMotionDetection.MotionState.NOT_ACTIVE.name());
    public static final ExpiringValue<Integer> drivingDetectionCounter =
            new ExpiringValue<>(230, 0, true);
    /**
     * The default text comes from ParkingDetection.ParkingState.NONE, not from KLMotionDetection,
     * giving the string NONE.
     */
    public static final ExpiringValue<String> motionTypeNoneName =
            new ExpiringValue<>(231, ParkingDetection.ParkingState.NONE.name());
    /**
     * The same expression as drivingMotionState, but under number 232 and a separate object.
     * Both follow a rename of NOT_ACTIVE.
     */
    public static final ExpiringValue<String> motionStateNotActiveNameCopy =
            new ExpiringValue<>(232, KLMotionDetection.MotionState.NOT_ACTIVE.name());
    /**
     * The highest local number in this run. The block near the end of the class continues from
     * 234.
     */
    public static final ExpiringValue<Long> settingCounterFour =
            new ExpiringValue<>(233, 0L);




    /**
     * Server settings start here. TimestampedValue takes only a number and a default. Its numbers
     * overlap those of ExpiringValue (32, 34, 44, 45, 47, 48, 77 to 80, 84 and 85 appear in both),
     * so a number names an entry only together with its type.
     */
    public static final TimestampedValue<Boolean> rangeFlagOne =
            new TimestampedValue<>(31, true);
    /**
     * Integer, not Long like the rangeDuration entries, even though 2000 fits either type.
     */
    public static final TimestampedValue<Integer> rangeIntervalOne =
            new TimestampedValue<>(32, 2000);
    public static final TimestampedValue<Boolean> rangeFlagTwo =
            new TimestampedValue<>(34, true);
    /**
     * The default is an empty string, the same as settingRequestPrefix below. rangeNullText and the other
     * rangeNullText entries start from null instead.
     */
    public static final TimestampedValue<String> tagRequestPath =
            new TimestampedValue<>(43, "");
    public static final TimestampedValue<String> settingRequestPrefix =
            new TimestampedValue<>(44, "");
    /**
     * rangeDistanceOne (800) and rangeDistanceTwo (2000) are Integer, while rangeDistanceFive
     * (1149) is a Float at 20f.
     */
    public static final TimestampedValue<Integer> rangeDistanceOne =
            new TimestampedValue<>(45, 800);
    public static final TimestampedValue<Integer> rangeDistanceTwo =
            new TimestampedValue<>(46, 2000);
    /**
     * rangeCountOne starts at 1 and rangeCountTwo at 5. After 48 the numbers jump to 77.
     */
    public static final TimestampedValue<Integer> rangeCountOne =
            new TimestampedValue<>(47, 1);
    public static final TimestampedValue<Integer> rangeCountTwo =
            new TimestampedValue<>(48, 5);
    public static final TimestampedValue<String> rangeNullText =
            new TimestampedValue<>(77, null);
    public static final TimestampedValue<Boolean> rangeFlagThree =
            new TimestampedValue<>(78, false);
    /**
     * The type carries no unit. rangeDurationOne 1000L and rangeDurationTwo 2000L differ by a
     * factor of two.
     */
    public static final TimestampedValue<Long> rangeDurationOne =
            new TimestampedValue<>(79, 1000L);
    public static final TimestampedValue<Long> rangeDurationTwo =
            new TimestampedValue<>(80, 2000L);
    /**
     * Number 84 follows 80, leaving 81 to 83 unused. The next block jumps to 1000.
     */
    public static final TimestampedValue<Long> rangeDurationThree =
            new TimestampedValue<>(84, 600L);
    public static final TimestampedValue<Boolean> rangeFlagFour =
            new TimestampedValue<>(85, true);
    /**
     * The three response-time defaults rise 30, 90, 180: 90 is three times 30, and 180 is twice
     * 90.
     */
    public static final TimestampedValue<Float> RESPONSE_TIME_SHORT =
            new TimestampedValue<>(1000, 30f);
    public static final TimestampedValue<Float> RESPONSE_TIME_MEDIUM =
            new TimestampedValue<>(1001, 90f);
    public static final TimestampedValue<Float> RESPONSE_TIME_LONG =
            new TimestampedValue<>(1002, 180f);
    /**
     * rangeOffsetOne, rangeOffsetTwo and rangeOffsetFour (1074) all start at 0f.
     */
    public static final TimestampedValue<Float> rangeOffsetOne =
            new TimestampedValue<>(1003, 0f);
    public static final TimestampedValue<Float> rangeOffsetTwo =
            new TimestampedValue<>(1004, 0f);
    public static final TimestampedValue<Boolean> rangeFlagFive =
            new TimestampedValue<>(1005, false);
    public static final TimestampedValue<Boolean> rangeFlagSix =
            new TimestampedValue<>(1006, false);
    /**
     * The four zone defaults are ordered zoneOutThreshold 0 < zoneIntermediateOutThreshold .3 <
     * zoneIntermediateInThreshold .7 < zoneInThreshold .9. The intermediate pair lies symmetric
     * about .5, at .5 - .2 and .5 + .2.
     */
    public static final TimestampedValue<Float> zoneInThreshold =
            new TimestampedValue<>(1007, .9f);
    public static final TimestampedValue<Float> zoneOutThreshold =
            new TimestampedValue<>(1008, 0f);
    public static final TimestampedValue<Float> zoneIntermediateInThreshold =
            new TimestampedValue<>(1009, .7f);
    public static final TimestampedValue<Float> zoneIntermediateOutThreshold =
            new TimestampedValue<>(1010, .3f);
    public static final TimestampedValue<Boolean> rangeFlagSeven =
            new TimestampedValue<>(1011, true);
    /**
     * In and out verification share the same defaults, counters 2 and times 20. Each has its own
     * number, so the two directions can be set apart.
     */
    public static final TimestampedValue<Integer> defaultInVerificationCounter =
            new TimestampedValue<>(1012, 2);
    public static final TimestampedValue<Integer> defaultOutVerificationCounter =
            new TimestampedValue<>(1013, 2);
    public static final TimestampedValue<Integer> defaultInVerificationTime =
            new TimestampedValue<>(1014, 20);
    public static final TimestampedValue<Integer> defaultOutVerificationTime =
            new TimestampedValue<>(1015, 20);
    /**
     * alwaysVerifyGeofences starts false. Numbers 1017 and 1018 are unused before
     * defaultPushRadius.
     */
    public static final TimestampedValue<Boolean> alwaysVerifyGeofences =
            new TimestampedValue<>(1016, false);
    /**
     * defaultPushRadius 150f is smaller than defaultNearRadius 250f by 100.
     */
    public static final TimestampedValue<Float> defaultPushRadius =
            new TimestampedValue<>(1019, 150f);
    public static final TimestampedValue<Float> defaultNearRadius =
            new TimestampedValue<>(1020, 250f);
    /**
     * The accuracy limits rise 30, 300, 1000 from low to high. The matching factors at 1024 to
     * 1026 all start at the same 1f.
     */
    public static final TimestampedValue<Float> accuracyLimitLow =
            new TimestampedValue<>(1021, 30f);
    public static final TimestampedValue<Float> accuracyLimitMedium =
            new TimestampedValue<>(1022, 300f);
    public static final TimestampedValue<Float> accuracyLimitHigh =
            new TimestampedValue<>(1023, 1000f);
    public static final TimestampedValue<Float> accuracyFactorLow =
            new TimestampedValue<>(1024, 1f);
    public static final TimestampedValue<Float> accuracyFactorMedium =
            new TimestampedValue<>(1025, 1f);
    public static final TimestampedValue<Float> accuracyFactorHigh =
            new TimestampedValue<>(1026, 1f);
    public static final TimestampedValue<Integer> intermediateCounterLimit =
            new TimestampedValue<>(1027, 3);
    /**
     * rangeDurationFour 7200L and rangeDurationFive 10800L are in the ratio 2 to 3. Numbers 1028
     * and 1029 are unused.
     */
    public static final TimestampedValue<Long> rangeDurationFour =
            new TimestampedValue<>(1030, 7200L);
    public static final TimestampedValue<Long> rangeDurationFive =
            new TimestampedValue<>(1031, 10800L);
    /**
     * A TimestampedValue<Float> at 100f, separate from the local settingAccuracyThreshold (67),
     * which starts at -1f.
     */
    public static final TimestampedValue<Float> accuracyThreshold =
            new TimestampedValue<>(1032, 100f);
    /**
     * criticalInterval, rangeTimeZeroTwo and rangeTimeZeroThree all default to 0L, and
     * rangeTimeNegative and locationAgeLimit both default to -1L. Each is a separate literal
     * under its own number.
     */
    public static final TimestampedValue<Long> criticalInterval =
            new TimestampedValue<>(1033, 0L);
    public static final TimestampedValue<Boolean> notifyArmedGeofences =
            new TimestampedValue<>(1034, false);
    /**
     * rangeTextThree and rangeTextFour start as empty strings, like tagRequestPath and
     * settingRequestPrefix, not as null.
     */
    public static final TimestampedValue<String> rangeTextThree =
            new TimestampedValue<>(1035, "");
    public static final TimestampedValue<String> rangeTextFour =
            new TimestampedValue<>(1036, "");
    public static final TimestampedValue<Long> rangeTimeNegative =
            new TimestampedValue<>(1037, -1L);
    /**
     * Of the four requestLocationOn flags (1038, 1039, 1042, 1043), only
     * requestLocationOnTriggerIntermediate starts true.
     */
    public static final TimestampedValue<Boolean> requestLocationOnTriggerVerification =
            new TimestampedValue<>(1038, false);
    public static final TimestampedValue<Boolean> requestLocationOnDefaultVerification =
            new TimestampedValue<>(1039, false);
    public static final TimestampedValue<String> rangeNullTextTwo =
            new TimestampedValue<>(1040, null);
    public static final TimestampedValue<Long> rangeTimeZeroTwo =
            new TimestampedValue<>(1041, 0L);
    public static final TimestampedValue<Boolean> requestLocationOnTriggerIntermediate =
            new TimestampedValue<>(1042, true);
    public static final TimestampedValue<Boolean> requestLocationOnDefaultIntermediate =
            new TimestampedValue<>(1043, false);
    public static final TimestampedValue<Boolean> updateLastSeenLocation =
            new TimestampedValue<>(1044, true);
    public static final TimestampedValue<String> rangeNullTextThree =
            new TimestampedValue<>(1049, null);
    /**
     * geofencesDeleteInterval starts at 5000L. Numbers 1045 to 1048 are unused just before
     * rangeNullTextThree.
     */
    public static final TimestampedValue<Long> geofencesDeleteInterval =
            new TimestampedValue<>(1050, 5000L);
    public static final TimestampedValue<Float> LIST_ACCURACY_MARGIN =
            new TimestampedValue<>(1051, 5f);
    public static final TimestampedValue<Integer> rangeCountEight =
            new TimestampedValue<>(1052, 5);
    /**
     * accelerometerSessionTimeout and accelerometerLocationMaxAge (1114) both start at 10000L, as
     * do RESCUE_DELAY and motionSamplingDuration further down.
     */
    public static final TimestampedValue<Long> accelerometerSessionTimeout =
            new TimestampedValue<>(1053, 10000L);
    public static final TimestampedValue<Boolean> rangeFlagFifteen =
            new TimestampedValue<>(1054, true);
    /**
     * Three 600L durations sit at 1055, 1056 and 1058, the same value as rangeDurationThree (84).
     * Number 1057 is unused.
     */
    public static final TimestampedValue<Long> rangeDurationEight =
            new TimestampedValue<>(1055, 600L);
    public static final TimestampedValue<Long> rangeDurationNine =
            new TimestampedValue<>(1056, 600L);
    public static final TimestampedValue<Long> rangeDurationTen =
            new TimestampedValue<>(1058, 600L);
    public static final TimestampedValue<Long> rangeTimeOne =
            new TimestampedValue<>(1059, 1L);
    public static final TimestampedValue<Boolean> applyDefaultTriggers =
            new TimestampedValue<>(1060, true);
    public static final TimestampedValue<Integer> rangeCountNine =
            new TimestampedValue<>(1063, 4);
    /**
     * MAX_LOCATION_AGE and QUICK_LOCATION_MAX_AGE (1201) both start at 60000L under separate
     * numbers.
     */
    public static final TimestampedValue<Long> MAX_LOCATION_AGE =
            new TimestampedValue<>(1064, 60000L);
    /**
     * 86400000L is the largest Long default in the class. It is below Integer.MAX_VALUE
     * (2147483647), but the field is declared Long.
     */
    public static final TimestampedValue<Long> rangeDurationTwelve =
            new TimestampedValue<>(1065, 86400000L);
    public static final TimestampedValue<Integer> slaveIdsLogLength =
            new TimestampedValue<>(1066, 100);
    public static final TimestampedValue<Integer> rangeCountEleven =
            new TimestampedValue<>(1067, 5);
    public static final TimestampedValue<Long> rangeTimeZeroThree =
            new TimestampedValue<>(1068, 0L);
    public static final TimestampedValue<Long> rangeTimeOneTwo =
            new TimestampedValue<>(1069, 1L);
    public static final TimestampedValue<Boolean> rangeFlagSeventeen =
            new TimestampedValue<>(1070, false);
    public static final TimestampedValue<Long> rangeDurationThirteen =
            new TimestampedValue<>(1071, 3600L);
    public static final TimestampedValue<Boolean> rangeFlagEighteen =
            new TimestampedValue<>(1072, true);
    /**
     * A Float, while the durations nearby are Long. 600f equals the 600L durations in value.
     */
    public static final TimestampedValue<Float> waitTimeMergeTolerance =
            new TimestampedValue<>(1073, 600f);
    public static final TimestampedValue<Float> rangeOffsetFour =
            new TimestampedValue<>(1074, 0f);
    public static final TimestampedValue<Boolean> rangeFlagNineteen =
            new TimestampedValue<>(1075, false);
    public static final TimestampedValue<Boolean> rangeFlagTwenty =
            new TimestampedValue<>(1076, false);
    public static final TimestampedValue<Boolean> rangeFlagTwentyOne =
            new TimestampedValue<>(1077, true);
    /**
     * The wake-lock log flags split. callbackWakeLockLog, broadcastWakeLockLog,
     * kitLocateReceiverWakeLockLog, wakefulReceiverWakeLock and initWakeLockLog start false.
     * sessionWakeLockLog, userWakeLockLog, notificationWakeLockLog, RESCUE_WAKE_LOCK and
     * processWakeLockLog start true.
     */
    public static final TimestampedValue<Boolean> callbackWakeLockLog =
            new TimestampedValue<>(1078, false);
    public static final TimestampedValue<Boolean> broadcastWakeLockLog =
            new TimestampedValue<>(1079, false);
    public static final TimestampedValue<Boolean> kitLocateReceiverWakeLockLog =
            new TimestampedValue<>(1080, false);
    /**
     * The problem thresholds rise open 2 < critical 3 < longer 4. problemAlwaysActCount 6 and
     * problemActInterval 10 sit beside them, and problemWaitTime (1144) is a Long 30000L.
     */
    public static final TimestampedValue<Integer> problemAlwaysActCount =
            new TimestampedValue<>(1081, 6);
    public static final TimestampedValue<Integer> problemActInterval =
            new TimestampedValue<>(1082, 10);
    public static final TimestampedValue<Integer> problemOpenThreshold =
            new TimestampedValue<>(1083, 2);
    public static final TimestampedValue<Integer> problemCriticalThreshold =
            new TimestampedValue<>(1084, 3);
    public static final TimestampedValue<Integer> problemLongerThreshold =
            new TimestampedValue<>(1085, 4);
    /**
     * Both defaults are the enum name SMART_SOFT_HIDE, one from KLLocation.GpsUse and one from
     * KLLocation.WifiOpen. Renaming that constant in either enum changes only its own default.
     */
    public static final TimestampedValue<String> DEFAULT_GPS_USE =
            new TimestampedValue<>(1086, KLLocation.GpsUse.SMART_SOFT_HIDE.name());
    public static final TimestampedValue<String> DEFAULT_WIFI_OPEN =
            new TimestampedValue<>(1087, KLLocation.WifiOpen.SMART_SOFT_HIDE.name());
    public static final TimestampedValue<Boolean> sessionWakeLockLog =
            new TimestampedValue<>(1088, true);
    public static final TimestampedValue<Boolean> userWakeLockLog =
            new TimestampedValue<>(1089, true);
    public static final TimestampedValue<Boolean> notificationWakeLockLog =
            new TimestampedValue<>(1090, true);
    public static final TimestampedValue<Boolean> wakefulReceiverWakeLock =
            new TimestampedValue<>(1091, false);
    public static final TimestampedValue<Integer> rangeCountSeventeen =
            new TimestampedValue<>(1094, 300);
    /**
     * An Integer mode of 1, not a Boolean like the wake-lock log flags around it.
     */
    public static final TimestampedValue<Integer> accelerometerWakeLockMode =
            new TimestampedValue<>(1095, 1);
    public static final TimestampedValue<Boolean> RESCUE_WAKE_LOCK =
            new TimestampedValue<>(1096, true);
    public static final TimestampedValue<Boolean> processWakeLockLog =
            new TimestampedValue<>(1097, true);
    public static final TimestampedValue<Boolean> rangeFlagThirtyOne =
            new TimestampedValue<>(1099, false);
    public static final TimestampedValue<Boolean> initWakeLockLog =
            new TimestampedValue<>(1100, false);
    public static final TimestampedValue<Boolean> rangeFlagThirtyThree =
            new TimestampedValue<>(1101, true);
    public static final TimestampedValue<Boolean> rangeFlagThirtyFour =
            new TimestampedValue<>(1102, true);
    public static final TimestampedValue<Boolean> rangeFlagThirtyFive =
            new TimestampedValue<>(1104, false);
    public static final TimestampedValue<Boolean> rangeFlagThirtySix =
            new TimestampedValue<>(1105, false);
    public static final TimestampedValue<Boolean> rangeFlagThirtySeven =
            new TimestampedValue<>(1106, false);
    public static final TimestampedValue<Boolean> rangeFlagThirtyEight =
            new TimestampedValue<>(1107, true);
    public static final TimestampedValue<String> rangeNullTextFour =
            new TimestampedValue<>(1108, null);
    public static final TimestampedValue<Integer> deviceInfoVersion =
            new TimestampedValue<>(1109, 1);
    public static final TimestampedValue<Boolean> rangeFlagThirtyNine =
            new TimestampedValue<>(1110, true);
    public static final TimestampedValue<Long> rangeDurationFifteen =
            new TimestampedValue<>(1111, 1800L);
    public static final TimestampedValue<Long> rangeDurationSixteen =
            new TimestampedValue<>(1112, 3600L);
    public static final TimestampedValue<Long> accelerometerLocationMaxAge =
            new TimestampedValue<>(1114, 10000L);
    public static final TimestampedValue<Boolean> rangeFlagForty =
            new TimestampedValue<>(1115, true);
    public static final TimestampedValue<Boolean> rangeFlagFortyOne =
            new TimestampedValue<>(1116, true);
    public static final TimestampedValue<Boolean> rangeFlagFortyTwo =
            new TimestampedValue<>(1117, true);
    public static final TimestampedValue<Long> rangeDurationEighteen =
            new TimestampedValue<>(1118, 1000L);
    public static final TimestampedValue<Integer> rangeCountTwenty =
            new TimestampedValue<>(1121, 2);
    /**
     * rangeFactorSeven shares .5f with accelerometerMinDelta. rangeFactorEight and DEVIATION_RATIO
     * share .8f.
     */
    public static final TimestampedValue<Float> rangeFactorSeven =
            new TimestampedValue<>(1122, .5f);
    public static final TimestampedValue<Boolean> rangeFlagFortyThree =
            new TimestampedValue<>(1123, true);
    public static final TimestampedValue<Boolean> rangeFlagFortyFour =
            new TimestampedValue<>(1124, true);
    public static final TimestampedValue<Boolean> rangeFlagFortyFive =
            new TimestampedValue<>(1126, true);
    public static final TimestampedValue<Boolean> rangeFlagFortySix =
            new TimestampedValue<>(1127, true);
    public static final TimestampedValue<Boolean> rangeFlagFortySeven =
            new TimestampedValue<>(1129, false);
    public static final TimestampedValue<Boolean> rangeFlagFortyEight =
            new TimestampedValue<>(1131, false);
    public static final TimestampedValue<Boolean> rangeFlagFortyNine =
            new TimestampedValue<>(1132, false);
    public static final TimestampedValue<Long> rangeDurationNineteen =
            new TimestampedValue<>(1134, 120000L);
    public static final TimestampedValue<Boolean> rangeFlagFifty =
            new TimestampedValue<>(1135, true);
    public static final TimestampedValue<Boolean> rangeFlagFiftyOne =
            new TimestampedValue<>(1136, true);
    public static final TimestampedValue<Boolean> rangeFlagFiftyTwo =
            new TimestampedValue<>(1137, true);
    public static final TimestampedValue<Boolean> accelerometerThreadedActions =
            new TimestampedValue<>(1138, true);
    public static final TimestampedValue<Boolean> rangeFlagFiftyFour =
            new TimestampedValue<>(1139, true);
    /**
     * DEVIATION_METERS 50f is half of LIST_DEVIATION_METERS (1197), which starts at 100f.
     */
    public static final TimestampedValue<Float> DEVIATION_METERS =
            new TimestampedValue<>(1140, 50f);
    public static final TimestampedValue<Long> problemWaitTime =
            new TimestampedValue<>(1144, 30000L);
    public static final TimestampedValue<Boolean> rangeFlagFiftyFive =
            new TimestampedValue<>(1145, true);
    public static final TimestampedValue<Integer> rangeCountTwentyOne =
            new TimestampedValue<>(1146, 3);
    /**
     * locationAgeLimit -1L is a separate entry from MAX_LOCATION_AGE 60000L. -1L lies below every
     * non-negative age.
     */
    public static final TimestampedValue<Long> locationAgeLimit =
            new TimestampedValue<>(1147, -1L);
    public static final TimestampedValue<Float> rangeFactorEight =
            new TimestampedValue<>(1148, .8f);
    public static final TimestampedValue<Float> rangeDistanceFive =
            new TimestampedValue<>(1149, 20f);
    public static final TimestampedValue<Boolean> rangeFlagFiftySix =
            new TimestampedValue<>(1150, true);
    /**
     * The accelerometer tuning starts at min delta .5f, movement threshold 1f, 30 samples and
     * report rate 3. accelerometerSamplingRate (1212) also starts at 3 under its own number.
     */
    public static final TimestampedValue<Float> accelerometerMinDelta =
            new TimestampedValue<>(1151, .5f);
    public static final TimestampedValue<Float> accelerometerMovementThreshold =
            new TimestampedValue<>(1152, 1f);
    public static final TimestampedValue<Integer> accelerometerMaxSamples =
            new TimestampedValue<>(1153, 30);
    public static final TimestampedValue<Integer> accelerometerSensorReportRate =
            new TimestampedValue<>(1154, 3);
    public static final TimestampedValue<Integer> rangeCountTwentyFour =
            new TimestampedValue<>(1155, 2);
    /**
     * walkingMinCount starts at 20, and numbers 1157 and 1158 are unused after it. walkingMinShare
     * is a Float, while walkingActivePercent and walkingSuspectPercent are Integer.
     */
    public static final TimestampedValue<Integer> walkingMinCount =
            new TimestampedValue<>(1156, 20);
    public static final TimestampedValue<Float> walkingMinShare =
            new TimestampedValue<>(1159, 50f);
    public static final TimestampedValue<Boolean> walkingIncludesStill =
            new TimestampedValue<>(1160, true);
    public static final TimestampedValue<Integer> rangeCountZero =
            new TimestampedValue<>(1161, 0);
    public static final TimestampedValue<Boolean> catchCallbackThrowables =
            new TimestampedValue<>(1162, false);
    /**
     * The text is comma-separated with a comma at both ends, so every code in it, first and last
     * included, appears wrapped as ,code,. Appending one in the same shape gives ,316,159,42, with
     * the trailing comma kept.
     */
    public static final TimestampedValue<String> errorCodeFilter =
            new TimestampedValue<>(1163, ",316,159,");
    public static final TimestampedValue<Boolean> rangeFlagFiftyNine =
            new TimestampedValue<>(1164, false);
    public static final TimestampedValue<Integer> rangeCountTwentySix =
            new TimestampedValue<>(1165, 10);
    public static final TimestampedValue<Float> parkingGeofenceRadius =
            new TimestampedValue<>(1166, 1000f);
    public static final TimestampedValue<Boolean> parkingLongerLocationWindow =
            new TimestampedValue<>(1167, false);
    /**
     * watchdogMotionDelta starts at 0f and watchdogMinSensorEvents (1170) at 5.
     */
    public static final TimestampedValue<Float> watchdogMotionDelta =
            new TimestampedValue<>(1168, 0f);
    public static final TimestampedValue<Boolean> accelerometerScreenStateCheck =
            new TimestampedValue<>(1169, true);
    public static final TimestampedValue<Integer> watchdogMinSensorEvents =
            new TimestampedValue<>(1170, 5);
    public static final TimestampedValue<Boolean> rangeFlagSixtyTwo =
            new TimestampedValue<>(1171, true);
    public static final TimestampedValue<Float> rangeRadiusEleven =
            new TimestampedValue<>(1172, 100f);
    /**
     * walkingActivePercent 60 is twice walkingSuspectPercent 30.
     */
    public static final TimestampedValue<Integer> walkingActivePercent =
            new TimestampedValue<>(1173, 60);
    public static final TimestampedValue<Integer> walkingSuspectPercent =
            new TimestampedValue<>(1174, 30);
    public static final TimestampedValue<Long> rangeDurationTwentyOne =
            new TimestampedValue<>(1175, 5000L);
    public static final TimestampedValue<Integer> rangeCountThirty =
            new TimestampedValue<>(1176, 2);
    public static final TimestampedValue<Boolean> rangeFlagSixtyThree =
            new TimestampedValue<>(1177, false);
    public static final TimestampedValue<Boolean> rangeFlagSixtyFour =
            new TimestampedValue<>(1178, true);
    public static final TimestampedValue<Boolean> rangeFlagSixtyFive =
            new TimestampedValue<>(1179, false);
    public static final TimestampedValue<Boolean> rangeFlagSixtySix =
            new TimestampedValue<>(1180, false);
    /**
     * resetStatisticsOnHttpFailure starts false. rangeFlagSixtyEight at 1182 is the last entry
     * before the feature flags, and the block near the end resumes at 1183.
     */
    public static final TimestampedValue<Boolean> resetStatisticsOnHttpFailure =
            new TimestampedValue<>(1181, false);
    public static final TimestampedValue<Boolean> rangeFlagSixtyEight =
            new TimestampedValue<>(1182, true);




    /**
     * The feature flags are numbered from 6000, in clusters by hundreds (6000s, 6100s, 6200s, and
     * so on), with gaps inside each cluster. Through LOG_LOCATION_STOP every default is true.
     */
    public static final TimestampedValue<Boolean> USER_EVENT_RECORD =
            new TimestampedValue<>(6000, true);
    public static final TimestampedValue<Boolean> OPEN_ENTRY_TYPE =
            new TimestampedValue<>(6001, true);
    public static final TimestampedValue<Boolean> WARNING_ENTRY_TYPE =
            new TimestampedValue<>(6002, true);
    public static final TimestampedValue<Boolean> MAIN_SERVICE_DOWN_EVENT =
            new TimestampedValue<>(6003, true);
    public static final TimestampedValue<Boolean> IDLE_SERVICE_DOWN_EVENT =
            new TimestampedValue<>(6004, true);
    /**
     * Numbers 6005, 6006 and 6008 are unused in the 6000 cluster.
     */
    public static final TimestampedValue<Boolean> logUniqueId =
            new TimestampedValue<>(6007, true);
    public static final TimestampedValue<Boolean> logPushRegistration =
            new TimestampedValue<>(6009, true);
    public static final TimestampedValue<Boolean> logPushSent =
            new TimestampedValue<>(6010, true);
    public static final TimestampedValue<Boolean> logBattery =
            new TimestampedValue<>(6011, true);
    /**
     * Each featureFlagSix name spells its number, as featureFlagSix100 is 6100. The shown entries
     * hold to this for every such field.
     */
    public static final TimestampedValue<Boolean> featureFlagSix100 =
            new TimestampedValue<>(6100, true);
    public static final TimestampedValue<Boolean> LOG_FEATURE_ON =
            new TimestampedValue<>(6101, true);
    public static final TimestampedValue<Boolean> LOG_FEATURE_OFF =
            new TimestampedValue<>(6102, true);
    public static final TimestampedValue<Boolean> LOG_SETTINGS =
            new TimestampedValue<>(6103, true);
    /**
     * Number 6104 is unused between LOG_SETTINGS and LOG_SHUT.
     */
    public static final TimestampedValue<Boolean> LOG_SHUT =
            new TimestampedValue<>(6105, true);
    public static final TimestampedValue<Boolean> LOG_SINGLE_START =
            new TimestampedValue<>(6106, true);
    public static final TimestampedValue<Boolean> LOG_FORCE_CALL =
            new TimestampedValue<>(6107, true);
    public static final TimestampedValue<Boolean> LOG_FOREGROUND_START =
            new TimestampedValue<>(6108, true);
    public static final TimestampedValue<Boolean> logPermissionGranted =
            new TimestampedValue<>(6200, true);
    public static final TimestampedValue<Boolean> logPermissionDenied =
            new TimestampedValue<>(6201, true);
    public static final TimestampedValue<Boolean> featureFlagSix202 =
            new TimestampedValue<>(6202, true);
    public static final TimestampedValue<Boolean> featureFlagSix203 =
            new TimestampedValue<>(6203, true);
    /**
     * Callback logging runs 6300 to 6312, with 6302 to 6304 unused, and then logCallbackFailures
     * sits at 6399.
     */
    public static final TimestampedValue<Boolean> logGeofenceCallback =
            new TimestampedValue<>(6300, true);
    public static final TimestampedValue<Boolean> logPeriodicCallback =
            new TimestampedValue<>(6301, true);
    public static final TimestampedValue<Boolean> logSingleCallback =
            new TimestampedValue<>(6305, true);
    public static final TimestampedValue<Boolean> logForegroundCallback =
            new TimestampedValue<>(6306, true);
    public static final TimestampedValue<Boolean> logInitCallback =
            new TimestampedValue<>(6307, true);
    public static final TimestampedValue<Boolean> logUserChangeCallback =
            new TimestampedValue<>(6308, true);
    public static final TimestampedValue<Boolean> logPlacesHistoryCallback =
            new TimestampedValue<>(6309, true);
    public static final TimestampedValue<Boolean> featureFlagSix310 =
            new TimestampedValue<>(6310, true);
    public static final TimestampedValue<Boolean> logMotionCallback =
            new TimestampedValue<>(6311, true);
    public static final TimestampedValue<Boolean> logGeofenceArmedCallback =
            new TimestampedValue<>(6312, true);
    public static final TimestampedValue<Boolean> logCallbackFailures =
            new TimestampedValue<>(6399, true);
    /**
     * Number 6400 is unused. The geofence logs take 6401 to 6403.
     */
    public static final TimestampedValue<Boolean> LOG_GEOFENCE_SET =
            new TimestampedValue<>(6401, true);
    public static final TimestampedValue<Boolean> LOG_GEOFENCE_DELETE =
            new TimestampedValue<>(6402, true);
    public static final TimestampedValue<Boolean> LOG_GEOFENCE_RETURN =
            new TimestampedValue<>(6403, true);
    public static final TimestampedValue<Boolean> LOG_PERIODIC_SETTINGS =
            new TimestampedValue<>(6500, true);
    /**
     * The 6600s are empty and 6700, 6701 and 6705 are unused, so this cluster starts at 6702.
     */
    public static final TimestampedValue<Boolean> SQUELCH_ALERT_LOG =
            new TimestampedValue<>(6702, true);
    public static final TimestampedValue<Boolean> APP_UPDATE_LOG =
            new TimestampedValue<>(6703, true);
    public static final TimestampedValue<Boolean> BOOT_COMPLETED_LOG =
            new TimestampedValue<>(6704, true);
    public static final TimestampedValue<Boolean> ITERATION_FAILURE_LOG =
            new TimestampedValue<>(6706, true);
    public static final TimestampedValue<Boolean> logUserDeleted =
            new TimestampedValue<>(6801, true);
    public static final TimestampedValue<Boolean> featureFlagSix802 =
            new TimestampedValue<>(6802, true);
    public static final TimestampedValue<Boolean> featureFlagSix803 =
            new TimestampedValue<>(6803, true);
    public static final TimestampedValue<Boolean> logCombinedFailed =
            new TimestampedValue<>(6804, true);
    public static final TimestampedValue<Boolean> logErrorCode =
            new TimestampedValue<>(6805, true);
    public static final TimestampedValue<Boolean> logErrorMessage =
            new TimestampedValue<>(6899, true);
    public static final TimestampedValue<Boolean> LOG_LOCATION_STOP =
            new TimestampedValue<>(6900, true);
    /**
     * From here the defaults mix. 6901 to 6903 start false and 6904 to 6906 true, with 6907 to
     * 6909 unused. From 6910 to 6933, only MASTER_SLAVE_STATE_LOG, MASTER_SLAVE_LOG and
     * featureFlagSix932 start true.
     */
    public static final TimestampedValue<Boolean> featureFlagSix901 =
            new TimestampedValue<>(6901, false);
    public static final TimestampedValue<Boolean> featureFlagSix902 =
            new TimestampedValue<>(6902, false);
    public static final TimestampedValue<Boolean> featureFlagSix903 =
            new TimestampedValue<>(6903, false);
    public static final TimestampedValue<Boolean> featureFlagSix904 =
            new TimestampedValue<>(6904, true);
    public static final TimestampedValue<Boolean> featureFlagSix905 =
            new TimestampedValue<>(6905, true);
    public static final TimestampedValue<Boolean> ACCELEROMETER_LOCATION_LOG =
            new TimestampedValue<>(6906, true);
    public static final TimestampedValue<Boolean> FORCE_GPS_EVENT =
            new TimestampedValue<>(6910, false);
    public static final TimestampedValue<Boolean> logSquelch =
            new TimestampedValue<>(6911, false);
    public static final TimestampedValue<Boolean> STUB_LOCATION_LOG =
            new TimestampedValue<>(6912, false);
    public static final TimestampedValue<Boolean> ALARM_RTC_WAKELOCK_LOG =
            new TimestampedValue<>(6913, false);
    public static final TimestampedValue<Boolean> featureFlagSix914 =
            new TimestampedValue<>(6914, false);
    public static final TimestampedValue<Boolean> LOCATION_PROBLEM_LOG =
            new TimestampedValue<>(6915, false);
    public static final TimestampedValue<Boolean> PARAMS_PROBLEM_LOG =
            new TimestampedValue<>(6916, false);
    /**
     * Every PARAMS_ log flag from 6916 to 6925 starts false.
     */
    public static final TimestampedValue<Boolean> PARAMS_REMAIN_LOG =
            new TimestampedValue<>(6917, false);
    public static final TimestampedValue<Boolean> PARAMS_AVOID_LOG =
            new TimestampedValue<>(6918, false);
    public static final TimestampedValue<Boolean> PARAMS_GPS_LOG =
            new TimestampedValue<>(6919, false);
    public static final TimestampedValue<Boolean> PARAMS_WIFI_LOG =
            new TimestampedValue<>(6920, false);
    public static final TimestampedValue<Boolean> PARAMS_CRITICAL_LOG =
            new TimestampedValue<>(6921, false);
    public static final TimestampedValue<Boolean> PARAMS_LONG_LOG =
            new TimestampedValue<>(6922, false);
    public static final TimestampedValue<Boolean> featureFlagSix923 =
            new TimestampedValue<>(6923, false);
    public static final TimestampedValue<Boolean> featureFlagSix924 =
            new TimestampedValue<>(6924, false);
    public static final TimestampedValue<Boolean> PARAMS_INTENSIVE_WALKING_LOG =
            new TimestampedValue<>(6925, false);
    public static final TimestampedValue<Boolean> featureFlagSix926 =
            new TimestampedValue<>(6926, false);
    public static final TimestampedValue<Boolean> featureFlagSix927 =
            new TimestampedValue<>(6927, false);
    public static final TimestampedValue<Boolean> MASTER_SLAVE_STATE_LOG =
            new TimestampedValue<>(6928, true);
    public static final TimestampedValue<Boolean> MASTER_SLAVE_LOG =
            new TimestampedValue<>(6929, true);
    public static final TimestampedValue<Boolean> featureFlagSix930 =
            new TimestampedValue<>(6930, false);
    public static final TimestampedValue<Boolean> featureFlagSix931 =
            new TimestampedValue<>(6931, false);
    public static final TimestampedValue<Boolean> featureFlagSix932 =
            new TimestampedValue<>(6932, true);
    /**
     * 6933 is the highest number in the class.
     */
    public static final TimestampedValue<Boolean> PARAMS_FORCE_ITERATION_LOG =
            new TimestampedValue<>(6933, false);




    /**
     * Settings that the library reads or writes and that have no counterpart above. Local values
     * continue the numbering of the ExpiringValue block, server values that of the
     * TimestampedValue block. Defaults follow the examples given where each is used.
     */
    public static final ExpiringValue<Long> CURRENT_WAIT_TIME =
            new ExpiringValue<>(234, 0L);
    /**
     * The five local entries here run 234 to 238 without gaps, so the next unused local number is
     * 239.
     */
    public static final ExpiringValue<Long> PENDING_OPEN_TIME_KEY =
            new ExpiringValue<>(235, 0L);
    public static final ExpiringValue<Long> lastPushTime =
            new ExpiringValue<>(236, 0L);
    public static final ExpiringValue<String> sessionData =
            new ExpiringValue<>(237, null);
    /**
     * speedTriggerCount (238) is an Integer that starts at 0, while speedTriggerThreshold (1224)
     * starts at 2.
     */
    public static final ExpiringValue<Integer> speedTriggerCount =
            new ExpiringValue<>(238, 0);
    /**
     * The server entries here run 1183 to 1229 without gaps, so the next unused number in that
     * family is 1230. Numbers from 6000 up are taken by the feature flags.
     */
    public static final TimestampedValue<Integer> ALARM_TYPE =
            new TimestampedValue<>(1183, 2);
    /**
     * ALLOW_ERROR_ACCELEROMETER and the three QUICK variants start false. The three INTERVAL
     * variants and ALLOW_REQUESTED_LOCATION start true.
     */
    public static final TimestampedValue<Boolean> ALLOW_ERROR_ACCELEROMETER =
            new TimestampedValue<>(1184, false);
    public static final TimestampedValue<Boolean> ALLOW_ERROR_QUICK =
            new TimestampedValue<>(1185, false);
    public static final TimestampedValue<Boolean> ALLOW_SPECIFIC_ERROR_QUICK =
            new TimestampedValue<>(1186, false);
    public static final TimestampedValue<Boolean> ALLOW_PROVIDER_ERROR_QUICK =
            new TimestampedValue<>(1187, false);
    public static final TimestampedValue<Boolean> ALLOW_ERROR_INTERVAL =
            new TimestampedValue<>(1188, true);
    public static final TimestampedValue<Boolean> ALLOW_SPECIFIC_ERROR_INTERVAL =
            new TimestampedValue<>(1189, true);
    public static final TimestampedValue<Boolean> ALLOW_PROVIDER_ERROR_INTERVAL =
            new TimestampedValue<>(1190, true);
    public static final TimestampedValue<Boolean> ALLOW_REQUESTED_LOCATION =
            new TimestampedValue<>(1191, true);
    public static final TimestampedValue<Float> DEVIATION_RATIO =
            new TimestampedValue<>(1192, .8f);
    public static final TimestampedValue<Boolean> FILTER_BY_REFERENCE_LOCATION =
            new TimestampedValue<>(1193, false);
    public static final TimestampedValue<Boolean> GPS_USE_ENABLED =
            new TimestampedValue<>(1194, true);
    public static final TimestampedValue<Long> GPS_WAIT_TIME =
            new TimestampedValue<>(1195, 30000L);
    public static final TimestampedValue<Boolean> GROUP_LOCATIONS_ENABLED =
            new TimestampedValue<>(1196, false);
    public static final TimestampedValue<Float> LIST_DEVIATION_METERS =
            new TimestampedValue<>(1197, 100f);
    public static final TimestampedValue<Long> NETWORK_WAIT_TIME =
            new TimestampedValue<>(1198, 20000L);
    public static final TimestampedValue<Boolean> PERIODIC_BOTH_REQUIRED_DEFAULT =
            new TimestampedValue<>(1199, false);
    public static final TimestampedValue<Boolean> QUICK_LOCATION_ENABLED =
            new TimestampedValue<>(1200, true);
    public static final TimestampedValue<Long> QUICK_LOCATION_MAX_AGE =
            new TimestampedValue<>(1201, 60000L);
    /**
     * RECEIVED_TIME_FLOOR starts at 0L, next to RECEIVED_TIME_FLOOR_ACTIVE, which starts false.
     */
    public static final TimestampedValue<Long> RECEIVED_TIME_FLOOR =
            new TimestampedValue<>(1202, 0L);
    public static final TimestampedValue<Boolean> RECEIVED_TIME_FLOOR_ACTIVE =
            new TimestampedValue<>(1203, false);
    public static final TimestampedValue<Integer> REQUIRED_PROVIDER_COUNT =
            new TimestampedValue<>(1204, 1);
    public static final TimestampedValue<Integer> RESCUE_COUNTER_LIMIT =
            new TimestampedValue<>(1205, 3);
    /**
     * RESCUE_RANDOM_DELAY 5000L is half of RESCUE_DELAY 10000L.
     */
    public static final TimestampedValue<Long> RESCUE_DELAY =
            new TimestampedValue<>(1206, 10000L);
    public static final TimestampedValue<Long> RESCUE_RANDOM_DELAY =
            new TimestampedValue<>(1207, 5000L);
    public static final TimestampedValue<Boolean> STOP_AFTER_SCHEDULE =
            new TimestampedValue<>(1208, true);
    public static final TimestampedValue<Boolean> STUB_LOCATION_ENABLED =
            new TimestampedValue<>(1209, false);
    public static final TimestampedValue<Boolean> USE_LOCATION_HELPER =
            new TimestampedValue<>(1210, true);
    public static final TimestampedValue<Boolean> accelerometerMode =
            new TimestampedValue<>(1211, true);
    public static final TimestampedValue<Integer> accelerometerSamplingRate =
            new TimestampedValue<>(1212, 3);
    /**
     * All four active window bounds start at -1, so as defaults each window's start equals its
     * end.
     */
    public static final TimestampedValue<Integer> activeDayStart =
            new TimestampedValue<>(1213, -1);
    public static final TimestampedValue<Integer> activeDayEnd =
            new TimestampedValue<>(1214, -1);
    public static final TimestampedValue<Integer> activeTimeStart =
            new TimestampedValue<>(1215, -1);
    public static final TimestampedValue<Integer> activeTimeEnd =
            new TimestampedValue<>(1216, -1);
    /**
     * A Float 3600f, while the other time-like entries in this block are Long.
     */
    public static final TimestampedValue<Float> batteryLogInterval =
            new TimestampedValue<>(1217, 3600f);
    public static final TimestampedValue<Integer> drivingMaxSuspectRequests =
            new TimestampedValue<>(1218, 3);
    public static final TimestampedValue<Boolean> eventProcessingEnabled =
            new TimestampedValue<>(1219, true);
    public static final TimestampedValue<Integer> maxSpeedReadings =
            new TimestampedValue<>(1220, 5);
    public static final TimestampedValue<Float> minSpeedKmh =
            new TimestampedValue<>(1221, 5f);
    public static final TimestampedValue<Long> motionSamplingDuration =
            new TimestampedValue<>(1222, 10000L);
    public static final TimestampedValue<Boolean> rescueCheckEnabled =
            new TimestampedValue<>(1223, true);
    public static final TimestampedValue<Integer> speedTriggerThreshold =
            new TimestampedValue<>(1224, 2);
    /**
     * squelchEnabled starts false, its start and end texts are empty, and its two seconds values
     * are 0L.
     */
    public static final TimestampedValue<Boolean> squelchEnabled =
            new TimestampedValue<>(1225, false);
    public static final TimestampedValue<String> squelchStartTimes =
            new TimestampedValue<>(1226, "");
    public static final TimestampedValue<String> squelchEndTimes =
            new TimestampedValue<>(1227, "");
    public static final TimestampedValue<Long> squelchMaxSeconds =
            new TimestampedValue<>(1228, 0L);
    public static final TimestampedValue<Long> squelchRandomSeconds =
            new TimestampedValue<>(1229, 0L);
    /**
     * API 9 (Gingerbread) has no flag of its own above.
     */
    public static final boolean useApi9Notifications = (sdkVersion >= Build.VERSION_CODES.GINGERBREAD);




    /**
     * Result code enumerator
     */
    public enum ResultCode {
        /**
         * New user
         */
        NEW_USER,

        /**
         * Success
         */
        SUCCESS,

        /**
         * Failed
         */
        FAILED,

        /**
         * Alert code
         */
        ALERT
    }




    /**
     * Returns a fixed literal. Nothing in this class derives it from sdkVersion, deviceInfoVersion
     * or any stored setting, so changing the reported version means editing this literal.
     */
    @KitLocateInterface
    public static String getKitLocateVersion() {
        return "4.76";
    }




}
