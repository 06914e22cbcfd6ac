/*
 * Synchronises the device with the server and uploads or downloads related data. performSync picks
 * registration with a developer key or an update with the stored user ID, sends the JSON from
 * buildParams through sendRequest, and reads the Status code from the reply. A successful reply
 * with Data applies the GLB and GEO sections through SectionHandler callbacks and only then calls
 * commitPending, which records the last-sent device fields and deletes the uploaded event rows.
 * The same class also posts stored statistics, asks the server to recognise places, and parses the
 * record text written by GeofenceUploader.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.class_interface.KLPlace;
import com.kl.kitlocate.class_interface.KLPlacesHistory;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync {

    /**
     * Callbacks for one section of the sync reply. applySection calls finish to drop the old data,
     * then applyTable with the parsed rows, then saveVersion once the rows are stored.
     */
    interface SectionHandler {
        void finish(PrefsStore prefsStore);

        boolean applyTable(PrefsStore prefsStore, ArrayList<ArrayList<String>> content, boolean debugMode);

        void saveVersion(PrefsStore prefsStore, String version);
    }

    /**
     * A null or empty list gives an empty array, which sendStatistics treats as nothing to send.
     */
    private static JSONArray toJsonArray(Context context, ArrayList<ArrayList<String>> statistics) {
        JSONArray result = new JSONArray();
        if (statistics != null && statistics.size() != 0) {
            for (ArrayList<String> arr : statistics) {
                result.put(toJsonRecord(context, arr));
            }
        }
        return result;
    }

    /**
     * A record is [type, date, JSON array text]. Example: ["t","d","[1,2]"] gives
     * {"Type":"t","Date":"d","Content":[1,2]}. If the content is not a JSON array, the error is
     * logged and the record keeps only the fields put so far. A null list gives null.
     */
    private static JSONObject toJsonRecord(Context context, ArrayList<String> array) {
        JSONObject record = null;
        if (array != null) {
            record = new JSONObject();
            try {
                record.put("Type", array.get(0));
                record.put("Date", array.get(1));
                JSONArray content = new JSONArray(array.get(2));
                record.put("Content", content);
            } catch (JSONException e) {
                LocateHelper.logError(context, "n59", e);
            }
        }
        return record;
    }

    /**
     * Adds the field to the request only when sendAll is set or when it differs, ignoring case,
     * from the last value sent. Example: stored "1.0" and v "1.0" adds nothing; stored "x" and v
     * null adds it. Each field that is sent is also queued in changes, so the last-sent store is
     * updated by commitPending only after a successful sync.
     */
    private static void putIfChanged(PrefsStore prefs, boolean sendAll, ExpiringValue<String> key,
            String jsonKey, String v, JSONObject j, ArrayList<Pair<ExpiringValue<String>, String>> changes)
            throws JSONException {
        boolean fieldChanged;
        if (sendAll) {
            fieldChanged = true;
        } else {
            String existing = prefs.getString(key);
            if (v != null) {
                fieldChanged = existing == null || !v.equalsIgnoreCase(existing);
            } else {
                fieldChanged = existing != null;
            }
        }
        if (fieldChanged) {
            j.put(jsonKey, v);
            changes.add(new Pair<>(key, v));
        }
    }

    /**
     * Returns null on a JSONException, which sendRequest reports as a failure to create
     * parameters. Pending changes and event IDs are collected into the caller's lists.
     */
    private static JSONObject buildParams(Context context, PrefsStore prefs,
            ArrayList<Pair<ExpiringValue<String>, String>> changes, ArrayList<Long> updateIds,
            boolean sendStoreInfo) {
        JSONObject j = null;
        try {
            j = new JSONObject();
            PackageManager pm = context.getApplicationContext().getPackageManager();
            String appName = AppInfo.getAppName(context, pm);
            String appVersion = AppInfo.getAppVersion(context, pm);
            String platformDetails = AppInfo.getPlatformDetails();
            String osVersion = Build.VERSION.RELEASE;
            String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            String packageName = context.getApplicationContext().getPackageName();
            String macAddress = DeviceIdProvider.getInstance().getMacAddress(context, "unknown");
            String glbVersion = prefs.getString(KLConstants.settingFirstVersionCopy);
            String uniqueId = prefs.getString(KLConstants.settingBackupUrl);
            String pushToken = prefs.getString(KLConstants.settingPushToken);
            // Registration always sends every field. An update sends every field when the
            // registered count is negative, or positive and different from the count last sent.
            // Example: registered 3 and sent 2 forces a full send; 0 does not.
            boolean sendAll = sendStoreInfo;
            if (!sendStoreInfo) {
                int registeredCount = prefs.getInt(KLConstants.deviceInfoVersion);
                if (registeredCount < 0 || (registeredCount > 0 && prefs.getLocalInt(KLConstants.settingSentDeviceInfoVersion) != registeredCount)) {
                    sendAll = true;
                }
            }
            putIfChanged(prefs, sendAll, KLConstants.lastSentAppName, "AppName", appName, j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentAppVersion, "AppVersion", appVersion, j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentSpecificPlatform, "SpecificPlatform", platformDetails, j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentOsVersion, "OSVersion", osVersion, j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentDeviceId, "DeviceID", deviceId, j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentMacAddress, "MacAddress", macAddress, j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentPlatform, "Platform", "2", j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentAppBundle, "AppBundle", packageName, j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentSdkVersion, "SDKVersion", "4.76", j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentUniqueId, "UniqueID", uniqueId, j, changes);
            putIfChanged(prefs, sendAll, KLConstants.lastSentPushToken, "PushToken", pushToken, j, changes);
            // GLBVersion is sent on every request. It holds the version saved by the GLB handler,
            // or nothing after that handler's finish.
            j.put("GLBVersion", glbVersion);
            String serverVersion = prefs.getString(KLConstants.settingFirstVersion);
            // When the stored value differs from the value carried by the key itself, the server
            // geofences are deleted and the setting is removed.
            if (!serverVersion.equalsIgnoreCase(KLConstants.settingFirstVersion.getValue())) {
                prefs.deleteGeofences(KLGeofence.Source.SERVER);
                prefs.remove(KLConstants.settingFirstVersion);
            }
            boolean deleteGeofences = prefs.getBoolean(KLConstants.settingDeleteServerGeofences);
            if (!deleteGeofences) {
                long lastUpdate = prefs.lastUpdateTime(KLGeofence.Source.SERVER);
                long deleteInterval = prefs.getLong(KLConstants.geofencesDeleteInterval);
                // When the interval is positive and the value from lastUpdateTime is larger, the
                // flag is persisted, so later requests keep asking for deletion until a GEO
                // section clears it.
                if (deleteInterval > 0 && lastUpdate > deleteInterval) {
                    deleteGeofences = true;
                    prefs.put(KLConstants.settingDeleteServerGeofences, true);
                }
            }
            if (deleteGeofences) {
                j.put("GeofencesDelete", true);
            }
            KLLocationValue locationValue = IntervalUtils.getLastLocation(prefs, sendStoreInfo);
            if (KLLocationValue.isLocationFound(locationValue)) {
                j.put("Location", locationValue.toJson());
            }
            if (prefs.countUpdates(true) > 0) {
                // readUpdates fills updateIds with the rows it read, so commitPending can delete
                // exactly these rows after success.
                ArrayList<ArrayList<String>> importantUpdates = prefs.readUpdates(updateIds, true);
                if (importantUpdates.size() > 0) {
                    JSONArray updates = new JSONArray();
                    for (ArrayList<String> arr : importantUpdates) {
                        JSONObject updateRecord = new JSONObject();
                        updateRecord.put("EventType", arr.get(0));
                        updateRecord.put("EventTime", arr.get(1));
                        JSONArray eventParams = new JSONArray();
                        // Event parameters are stored as one comma-separated string. "a,b" becomes
                        // ["a","b"].
                        for (String param : arr.get(2).split(",")) {
                            eventParams.put(param);
                        }
                        updateRecord.put("EventParams", eventParams);
                        updates.put(updateRecord);
                    }
                    j.put("ImportantUpdates", updates);
                }
            }
        } catch (JSONException e) {
            LocateHelper.logError(context, "487", e);
            j = null;
        }
        return j;
    }

    /**
     * Runs only after a successful reply that carries Data. It stores each queued value and
     * removes the key when the value is null, deletes the uploaded event rows, and marks the
     * current registered count as sent.
     */
    private static void commitPending(PrefsStore prefs, ArrayList<Pair<ExpiringValue<String>, String>> changes,
            ArrayList<Long> updateIds) {
        for (Pair<ExpiringValue<String>, String> change : changes) {
            if (change.second == null) {
                prefs.remove(change.first);
            } else {
                prefs.putString(change.first, change.second);
            }
        }
        prefs.deleteUpdates(updateIds);
        int registeredCount = prefs.getInt(KLConstants.deviceInfoVersion);
        prefs.put(KLConstants.settingSentDeviceInfoVersion, registeredCount);
    }

    /**
     * Synchronized so that two syncs never build, send and commit the same pending changes at
     * once. The result starts as UNKNOWN and carries the stored policy flag, and the success flag
     * is written back to that flag at the end.
     */
    public static synchronized InitResult performSync(Context context, boolean retry) {
        boolean hackDetected = false;
        PrefsStore prefs = new PrefsStore(context);
        boolean fenceLimitSetting = prefs.getFlags(KLConstants.settingPolicyTau).getBooleanValue();
        InitResult result = new InitResult(InitError.UNKNOWN, fenceLimitSetting);
        try {
            ArrayList<Pair<ExpiringValue<String>, String>> changes = new ArrayList<>();
            ArrayList<Long> updateIds = new ArrayList<>();
            String userId = LocateHelper.readStoredUser(prefs);
            JSONObject responseJson = null;
            boolean isRegister = false;
            // A stored user equal to the key's own value means there is no registered user yet, so
            // the request registers with the developer key instead.
            if (userId.equalsIgnoreCase(KLConstants.settingUserId.getValue())) {
                String devKey = prefs.getString(KLConstants.settingAuthToken);
                // Without a key to register nothing is granted, whatever the stored state says.
                if (devKey == null) {
                    result.setResult(InitError.NO_DEVELOPER_KEY, false, false);
                } else if (!LocateHelper.isValidUuid(devKey)) {
                    result.setResult(InitError.DEVELOPER_KEY_INVALID, false, false);
                } else {
                    isRegister = true;
                    responseJson = sendRequest(context, prefs, true, devKey, "ComConnection/Register", result, changes, updateIds);
                }
            } else {
                responseJson = sendRequest(context, prefs, false, userId, "ComConnection/Update", result, changes, updateIds);
            }
            if (responseJson == null) {
                result.setError(InitError.UNKNOWN, false);
            } else {
                try {
                    if (responseJson.isNull("Status")) {
                        LocateHelper.logError(context, "357", null);
                        result.setError(InitError.INVALID_JSON_FIELDS_FROM_SERVER, true);
                    } else {
                        int responseCode = responseJson.getInt("Status");
                        // Negative codes mean no permission, positive codes a server error, and
                        // zero success; the absolute-value check below can still override the
                        // result with USER_HACK.
                        if (responseCode < 0) {
                            result.setResult(InitError.NO_PERMISSION, false, true);
                        } else if (responseCode > 0) {
                            result.setError(InitError.SERVER_UNKNOWN, true);
                        } else {
                            result.setResult(InitError.SUCCESS, true, true);
                            if (responseCode == 0 && !responseJson.isNull("Data")) {
                                JSONObject data = responseJson.getJSONObject("Data");
                                if (isRegister && !data.isNull("UserID")) {
                                    LocateHelper.updateUser(context, prefs, data.getString("UserID"));
                                }
                                // GLB is applied before GEO and both come before commitPending.
                                // isRegister is passed as the debugMode flag, so a registration
                                // always clears both sections first.
                                applySection(prefs, data, "GLB", isRegister, new SectionHandler() {
                                    @Override
                                    public final void saveVersion(PrefsStore prefs,
                                            String version) {
                                        prefs.put(KLConstants.settingFirstVersionCopy, version);
                                    }

                                    @Override
                                    public final boolean applyTable(PrefsStore prefs,
                                            ArrayList<ArrayList<String>> result,
                                            boolean isRegister) {
                                        // The table counts as applied only when storeGlobalTable
                                        // returns a positive number; otherwise applySection skips
                                        // saveVersion.
                                        return prefs.storeGlobalTable(result, isRegister) > 0;
                                    }

                                    @Override
                                    public final void finish(PrefsStore prefs) {
                                        prefs.remove(KLConstants.settingFirstVersionCopy);
                                        prefs.clearGlobalTable();
                                    }
                                });
                                applySection(prefs, data, "GEO", isRegister, new SectionHandler() {
                                    @Override
                                    public final void saveVersion(PrefsStore prefs, String version) {
                                        // The GEO version string is not stored; saving it only
                                        // clears the pending delete request.
                                        prefs.put(KLConstants.settingDeleteServerGeofences, false);
                                    }

                                    @Override
                                    public final boolean applyTable(PrefsStore prefs,
                                            ArrayList<ArrayList<String>> result,
                                            boolean isRegister) {
                                        // A pending delete request is carried out before the new
                                        // rows are stored, so the new rows are not removed with
                                        // the old ones.
                                        if (prefs.getBoolean(KLConstants.settingDeleteServerGeofences)) {
                                            prefs.deleteGeofences(KLGeofence.Source.SERVER);
                                            prefs.put(KLConstants.settingDeleteServerGeofences, false);
                                        }
                                        return prefs.storeGeofenceTable(result, isRegister) > 0;
                                    }

                                    @Override
                                    public final void finish(PrefsStore prefs) {
                                        prefs.deleteGeofences(KLGeofence.Source.SERVER);
                                    }
                                });
                                commitPending(prefs, changes, updateIds);
                            }
                        }
                        if (Math.abs(responseCode) == 5) {
                            result.setError(InitError.USER_HACK, true);
                            hackDetected = true;
                        }
                        if (responseCode != 0) {
                            // Every non-zero code is recorded as a failure, including the codes
                            // that flagged a user check above.
                            prefs.recordFailure("ERR_COMBINED_FAILED", String.valueOf(responseCode), KLConstants.logCombinedFailed);
                        }
                    }
                } catch (JSONException e) {
                    LocateHelper.logError(context, "347", e);
                    result.setError(InitError.INVALID_JSON_FIELDS_FROM_SERVER, true);
                }
            }
            if (hackDetected) {
                LocateHelper.checkUserDeleted(context, prefs, "GotHack");
            }
            boolean isSuccess = result.isSuccess();
            // A failed sync also resets the rescue schedule. Exceptions of any kind are logged and
            // leave the result as built so far.
            prefs.put(KLConstants.settingPolicyTau, TriStateOption.fromFlags(isSuccess, false));
            if (!isSuccess) {
                LocateHelper.resetRescueSchedule(context, prefs);
            }
        } catch (Throwable e) {
            LocateHelper.logError(context, "344", e);
        }
        // A user-check code triggers exactly one more sync with retry set; that second call
        // returns its own result whatever it gets.
        return (!hackDetected || retry) ? result : performSync(context, true);
    }

    /**
     * postAllStoreInfo marks a registration: every field is sent and the identifier goes under
     * AppKey instead of UserID. Returns the parsed reply, or null after setting the matching error
     * on result.
     */
    private static JSONObject sendRequest(Context context, PrefsStore prefs, boolean postAllStoreInfo,
            String identifier, String type, InitResult result,
            ArrayList<Pair<ExpiringValue<String>, String>> changes, ArrayList<Long> updateIds)
            throws JSONException {
        JSONObject json = buildParams(context, prefs, changes, updateIds, postAllStoreInfo);
        if (json != null) {
            if (!postAllStoreInfo) {
                json.put("UserID", identifier);
            } else {
                json.put("AppKey", identifier);
            }
            RestClient client = new RestClient();
            RestResponse response = client.post(context, json, false, type);
            if (response.getStatus().isSuccess()) {
                try {
                    String text = response.getBody();
                    JSONObject responseJson = new JSONObject(text);
                    return responseJson;
                } catch (JSONException e) {
                    LocateHelper.logError(context, "475", e);
                    result.setError(InitError.INVALID_JSON_OBJECT_FROM_SERVER, true);
                    return null;
                }
            }
            result.setError(InitError.REST_CLIENT_FAILURE, false);
            return null;
        }
        result.setError(InitError.FAILURE_CREATING_CONNECTION_PARAMETERS, false);
        return null;
    }

    /**
     * Does nothing when the section or its Status is missing. A positive status or a registration
     * clears the old data first. A non-empty table is converted to rows, with a null row becoming
     * an empty list and a null cell becoming "". If applyTable fails, the version is not saved. An
     * empty table still saves the version. A missing table saves the version only for a negative
     * status, and the version is null when absent.
     */
    private static void applySection(PrefsStore prefs, JSONObject data, String key, boolean debugMode,
            SectionHandler geofence) {
        try {
            if (!data.isNull(key)) {
                JSONObject section = data.getJSONObject(key);
                if (!section.isNull("Status")) {
                    int status = section.getInt("Status");
                    // Example: GLB with Status 1 and Data {Version "7", Table [["a",null]]} clears
                    // the table, stores [["a",""]] and, if that stores any rows, saves "7".
                    if (status > 0 || debugMode) {
                        geofence.finish(prefs);
                    }
                    if (!section.isNull("Data")) {
                        JSONObject body = section.getJSONObject("Data");
                        String version = null;
                        if (!body.isNull("Version")) {
                            version = body.getString("Version");
                        }
                        if (!body.isNull("Table")) {
                            JSONArray table = body.getJSONArray("Table");
                            ArrayList<ArrayList<String>> rows = new ArrayList<>();
                            if (table.length() > 0) {
                                for (int i = 0; i < table.length(); i++) {
                                    ArrayList<String> cells = new ArrayList<>();
                                    if (!table.isNull(i)) {
                                        JSONArray row = table.getJSONArray(i);
                                        for (int j = 0; j < row.length(); j++) {
                                            String cell = "";
                                            if (!row.isNull(j)) {
                                                cell = row.getString(j);
                                            }
                                            cells.add(cell);
                                        }
                                    }
                                    rows.add(cells);
                                }
                                if (!geofence.applyTable(prefs, rows, debugMode)) {
                                    return;
                                }
                            }
                            geofence.saveVersion(prefs, version);
                        } else if (status < 0) {
                            geofence.saveVersion(prefs, version);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LocateHelper.recordError(prefs, "346", e);
        }
    }

    /**
     * Without a stored user the object stays empty, and sendStatistics then skips the post and
     * still returns true.
     */
    private static JSONObject buildStatisticsPayload(Context context, JSONArray statistics) {
        JSONObject j = new JSONObject();
        try {
            String userId = LocateHelper.getStoredUser(context);
            if (!userId.equalsIgnoreCase("")) {
                j.put("userid", userId);
                j.put("sdkVersion", "4.76");
                j.put("statistics", statistics);
            }
        } catch (JSONException e) {
            LocateHelper.logError(context, "n61", e);
        }
        return j;
    }

    /**
     * The status is set to FAILED before posting, so a network or parse failure leaves it FAILED.
     * A server Status replaces it. Any invalid place sets FAILED again, but the valid places are
     * still stored.
     */
    public static void recognizePlaces(Context context, KLPlacesHistory placesHistory) {
        JSONObject json;
        if (placesHistory != null) {
            placesHistory.setStatus(KLPlacesHistory.Status.FAILED);
            RestClient client = new RestClient();
            RestResponse output = client.post(context, placesHistory.toJson(), true, "Connection/KLPlaceRecognition");
            JSONObject resultJson = null;
            if (output.getStatus().isSuccess()) {
                try {
                    String text = output.getBody();
                    resultJson = new JSONObject(text);
                } catch (JSONException e) {
                    LocateHelper.logError(context, "447", e);
                }
            }
            if (resultJson != null) {
                try {
                    if (!resultJson.isNull("Status")) {
                        int status = resultJson.getInt("Status");
                        KLPlacesHistory.Status placesStatus = KLPlacesHistory.Status.fromCode(status);
                        placesHistory.setStatus(placesStatus);
                    }
                    if (!resultJson.isNull("Data") && (json = resultJson.getJSONObject("Data")) != null && !json.isNull("Result")) {
                        ArrayList<KLPlace> places = new ArrayList<>();
                        JSONArray jsonItems = json.getJSONArray("Result");
                        for (int i = 0; i < jsonItems.length(); i++) {
                            JSONObject jsonItem = jsonItems.getJSONObject(i);
                            KLPlace place = new KLPlace(jsonItem);
                            if (place.isValid()) {
                                places.add(place);
                            } else {
                                placesHistory.setStatus(KLPlacesHistory.Status.FAILED);
                            }
                        }
                        placesHistory.setPlaces(places);
                    }
                } catch (JSONException e2) {
                    LocateHelper.logError(context, "214", e2);
                }
            }
        }
    }

    /**
     * Inverse of GeofenceUploader.joinRecords. Example: "a=-=-=-b!!@@!!c" gives [["a","b"],["c"]].
     * String.split drops trailing empty fields, so "a=-=-=-" gives ["a"]. Null or "" gives null.
     */
    public static ArrayList<ArrayList<String>> parseRecords(String text) {
        if (text == null || text.equalsIgnoreCase("")) {
            return null;
        }
        String[] geofences = text.split("!!@@!!");
        ArrayList<ArrayList<String>> output = new ArrayList<>();
        for (String geofence : geofences) {
            String[] parts = geofence.split("=-=-=-");
            ArrayList<String> part = new ArrayList<>();
            Collections.addAll(part, parts);
            output.add(part);
        }
        return output;
    }

    /**
     * Returns true when there is nothing to send or no stored user, and after a zero Status, which
     * deletes the listed event rows. When statistics are passed in, the caller's updateIds are the
     * rows deleted; when statistics are null, readUpdates fills a list here.
     */
    public static boolean sendStatistics(Context context, ArrayList<Long> updateIds,
            ArrayList<ArrayList<String>> statistics) {
        try {
            boolean success = true;
            PrefsStore prefs = new PrefsStore(context);
            if (updateIds == null) {
                updateIds = new ArrayList<>();
            }
            if (statistics == null) {
                statistics = prefs.readUpdates(updateIds, false);
            }
            if (statistics != null && !statistics.isEmpty() && statistics.size() > 0) {
                JSONArray statisticsJson = toJsonArray(context, statistics);
                if (statisticsJson.length() != 0) {
                    JSONObject json = buildStatisticsPayload(context, statisticsJson);
                    if (json.length() > 0) {
                        RestClient client = new RestClient();
                        RestResponse output = client.post(context, json, true, "ComConnection/Statistics");
                        if (output.getStatus().isSuccess()) {
                            JSONObject resultJson = new JSONObject(output.getBody());
                            if (!resultJson.isNull("Status")) {
                                int status = resultJson.getInt("Status");
                                if (status == 0) {
                                    prefs.deleteUpdates(updateIds);
                                    return success;
                                }
                                // A nonzero status is recorded as a failure. An absolute value of
                                // 5 runs the user-deletion check, and 2 resets the connection only
                                // when the feature flag is enabled.
                                if (Math.abs(status) == 5) {
                                    LocateHelper.checkUserDeleted(context, prefs, "GotHack");
                                } else if (Math.abs(status) == 2 && prefs.isEnabled(KLConstants.featureFlagSix803)) {
                                    prefs.resetConnection();
                                }
                                prefs.recordFailure("ERR_STA_FAILED", String.valueOf(status), KLConstants.featureFlagSix803);
                            }
                        } else if (prefs.isEnabled(KLConstants.resetStatisticsOnHttpFailure)) {
                            prefs.resetConnection();
                        }
                        success = false;
                    }
                }
            }
            return success;
        } catch (Throwable e) {
            LocateHelper.logError(context, "513", e);
            return false;
        }
    }
}
