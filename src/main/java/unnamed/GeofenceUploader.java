/*
 * Uploads tagged requests built from the stored user and a stored request prefix, and reports the
 * phone's position together with the server IDs of geofences. The public entry points go through
 * sendWithTag, which prepends the stored prefix, flattens the fields with one separator, posts the
 * text through RestClient and hands the reply to checkResponse. sendGeofenceUpdate also reads and
 * writes the stored session start time to throttle itself, saves the flattened reply, and can
 * apply default triggers to server geofences when nothing usable comes back.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class GeofenceUploader {
    /**
     * A null array gives "", so a missing field list still yields a payload segment.
     */
    private static String joinFields(String[] args) {
        if (args == null) {
            return "";
        }
        return TextUtils.join("!=!=!=", args);
    }

    /**
     * The payload is requestType, user ID and action joined with the same separator, so the fields
     * in action are flattened into one list. An empty stored user gives "", which makes
     * sendWithTag skip the network call.
     */
    private static String buildDebugPayload(Context context, String requestType, String action) {
        String userId = LocateHelper.getStoredUser(context);
        if (!userId.equalsIgnoreCase("")) {
            return joinFields(new String[]{requestType, userId, action});
        }
        return "";
    }

    /**
     * Returns the second block of the reply only when checkResponse clears accepted; every other
     * path, including a missing prefix or user, returns null. Example: prefix "v" and args
     * {"x","y"} become {"v","x","y"}, sent as "DEBUGREQUEST!=!=!=user!=!=!=v!=!=!=x!=!=!=y".
     */
    private static ArrayList<ArrayList<String>> sendWithTag(Context context, String requestType, String[] args) {
        PrefsStore prefs = new PrefsStore(context);
        String version = prefs.getText(KLConstants.settingRequestPrefix);
        if (!version.equalsIgnoreCase("")) {
            if (args != null && args.length != 0) {
                String[] extended = new String[args.length + 1];
                // Copying from index 1 leaves slot 0 free for the prefix; null or empty args get a
                // one-slot array that holds only the prefix.
                System.arraycopy(args, 0, extended, 1, args.length);
                args = extended;
            } else {
                args = new String[1];
            }
            args[0] = version;
            String data = buildDebugPayload(context, requestType, joinFields(args));
            if (data != null && !data.equalsIgnoreCase("")) {
                RestClient client = new RestClient();
                ArrayList<ArrayList<ArrayList<String>>> response =
                        client.sendText(prefs, data, KLConstants.tagRequestPath);
                RequestCheck rf = checkResponse(context, requestType, response);
                if (!rf.accepted) {
                    return response.get(1);
                }
            }
        }
        return null;
    }

    /**
     * A null list gives "", so a null record adds an empty segment between separators.
     */
    private static String joinList(ArrayList<String> data) {
        if (data == null) {
            return "";
        }
        return TextUtils.join("=-=-=-", data);
    }

    /**
     * Inverse of ServerSync.parseRecords. Example: [["a","b"],["c"]] gives "a=-=-=-b!!@@!!c"; the
     * trailing separator added in the loop is cut off afterwards.
     */
    private static String joinRecords(ArrayList<ArrayList<String>> records) {
        String joined = "";
        if (records != null && records.size() != 0) {
            for (ArrayList<String> record : records) {
                joined = joined + joinList(record) + "!!@@!!";
            }
            joined = joined.substring(0, joined.length() - "!!@@!!".length());
        }
        return joined;
    }

    public static ArrayList<ArrayList<String>> sendDebugRequest(Context context, String[] args) {
        return sendWithTag(context, "DEBUGREQUEST", args);
    }

    /**
     * Returns the reply only when its first record starts with "ACKACK"; every other path returns
     * null.
     */
    public static ArrayList<ArrayList<String>> sendGeofenceUpdate(Context context, ArrayList<?> geofenceData) {
        boolean noBlocks;
        PrefsStore prefs = new PrefsStore(context);
        long now = LocateHelper.now();
        long start = prefs.getLong(KLConstants.settingSessionStartTime);
        // The stored start time acts as the earliest moment of the next upload, because a reply
        // pushes it forward below.
        boolean notTooSoon = now >= start;
        boolean sdkEnabled = LocateHelper.isFeatureActive(prefs);
        boolean userValid = LocateHelper.isUserValid(prefs);
        // getClass is compared exactly, so a list whose first element is a subclass of KLGeofence
        // counts as no data.
        if (!notTooSoon || !sdkEnabled || !userValid || geofenceData == null || geofenceData.size() <= 0
                || geofenceData.get(0).getClass() != KLGeofence.class) {
            noBlocks = true;
        } else {
            ArrayList<String> ids = new ArrayList<>();
            Iterator<?> iterator = geofenceData.iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (KLGeofence.class.isInstance(o)) {
                    KLGeofence kg = (KLGeofence) o;
                    if (kg.hasServerId()) {
                        ids.add(kg.getIDServer());
                    }
                }
            }
            if (ids.size() <= 0) {
                noBlocks = true;
            } else {
                KLLocationValue location = new KLLocationValue(context, true);
                String serverIds = joinList(ids);
                String lat = String.valueOf(location.getLatitude());
                String lon = String.valueOf(location.getLongitude());
                String hacc = String.valueOf(location.getAccuracyInMeters(context, true));
                String date = TimeUtils.formatDate(new Date());
                ArrayList<ArrayList<String>> response = sendWithTag(context, "PUSHREQUEST",
                        new String[]{lat, lon, hacc, date, serverIds});
                // The flattened reply is saved even when it is null, in which case "" is stored.
                prefs.put(KLConstants.settingServerUrl, joinRecords(response));
                if (response == null || response.size() <= 0 || response.get(0).size() <= 1) {
                    noBlocks = true;
                } else {
                    // Field 1 of the first record is a wait in seconds. For example, "60" moves
                    // the next allowed upload 60 seconds past now.
                    long waitSeconds = Long.valueOf(response.get(0).get(1)).longValue();
                    prefs.put(KLConstants.settingSessionStartTime, TimeUtils.toMillis(waitSeconds) + LocateHelper.now());
                    if (response.get(0).get(0).equalsIgnoreCase("ACKACK")) {
                        long cancelTime = prefs.getLong(KLConstants.settingSessionCount);
                        // The stored count is overwritten with the current time only when it is
                        // not negative.
                        if (cancelTime >= 0) {
                            prefs.put(KLConstants.settingSessionCount, LocateHelper.now());
                        }
                        return response;
                    }
                    // A reply other than "ACKACK" that carries a wait clears noBlocks, so the
                    // default-trigger pass below is skipped.
                    noBlocks = false;
                }
            }
        }
        // Reached when the upload was blocked or gave no usable reply. Only geofences that have a
        // server ID get their default trigger.
        if (noBlocks && prefs.isEnabled(KLConstants.applyDefaultTriggers) && geofenceData != null) {
            Iterator<?> iterator = geofenceData.iterator();
            while (iterator.hasNext()) {
                Object o2 = iterator.next();
                if (KLGeofence.class.isInstance(o2)) {
                    KLGeofence kg2 = (KLGeofence) o2;
                    if (kg2.hasServerId()) {
                        kg2.applyDefaultTrigger();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the first field of the first record of the first block, so these must exist when input
     * is not empty.
     */
    private static RequestCheck checkResponse(Context context, String requestType,
            ArrayList<ArrayList<ArrayList<String>>> input) {
        RequestCheck result = new RequestCheck();
        if (input != null && input.size() > 0) {
            // A "hack" tag runs the user-deletion check and never clears accepted.
            if (input.get(0).get(0).get(0).equalsIgnoreCase("hack")) {
                PrefsStore prefs = new PrefsStore(context);
                LocateHelper.checkUserDeleted(context, prefs, "GotHack");
                result.hackFree = false;
            } else if (input.size() > 1 && input.get(0).get(0).get(0).equalsIgnoreCase(requestType)) {
                result.accepted = false;
            }
        }
        return result;
    }

    public static class RequestCheck {
        boolean accepted = true;
        boolean hackFree = false;
    }
}
