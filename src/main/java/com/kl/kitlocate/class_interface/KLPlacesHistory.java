package com.kl.kitlocate.class_interface;

import android.content.Context;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CallbackNotifier;
import unnamed.EventTracker;
import unnamed.LocateHelper;
import unnamed.PrefsStore;
import unnamed.ServerSync;
import unnamed.TimeUtils;

/**
 * Collects request parameters through the chained setters, sends them with getPlaces, and holds
 * the returned places and status.
 */
@KitLocateInterface
public class KLPlacesHistory {

    /**
     * Status of the places request
     */
    public static enum Status {
        UNKNOWN(-2),
        FAILED(-1),
        SUCCESS(0);

        private Status(int code) {
            this.code = code;
        }

        final int getCode() {
            return this.code;
        }

        /**
         * Any code that no constant declares maps to UNKNOWN.
         */
        public static Status fromCode(int code) {
            for (Status s : Status.values()) {
                if (s.getCode() == code) {
                    return s;
                }
            }
            return Status.UNKNOWN;
        }

        private int code;
    }

    /**
     * Parameters are only ever appended. Calling a setter twice sends its key twice, and each
     * getPlaces call adds another copy of UserID, AppKey and strAdditionalParams.
     */
    private ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();

    private ArrayList<KLPlace> places;
    private Status status;

    /**
     * Generates a new request which can be filled with data.
     * Use the setXxx functions to fill the History with data.
     * You need to call {@link #getPlaces(android.content.Context)} or {@link #getPlaces(android.content.Context, Object)} at
     * the end.
     *
     * @param startTime Start date of the period to recognize places
     * @param endTime End date of the period to recognize places
     */
    @KitLocateInterface
    public KLPlacesHistory(Date startTime, Date endTime) {
        // End time is added before start time, so the pairs are sent in that order.
        setEndDate(endTime);
        setStartDate(startTime);
        resetState();
    }

    private void resetState() {
        // places stays null and status stays UNKNOWN until setPlaces and setStatus are called.
        places = null;
        status = Status.UNKNOWN;
    }

    /**
     * The request parameters collected for the request to the server
     *
     * @return parameters to be passes to the server
     */
    public ArrayList<NameValuePair> getRequestParams() {
        return requestParams;
    }

    /**
     * The request parameters as one JSON object for the server. A key sent twice keeps its last
     * value.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (NameValuePair param : requestParams) {
            try {
                json.put(param.getName(), param.getValue());
            } catch (JSONException e) {
                // put only fails on a null name, which BasicNameValuePair does not allow
            }
        }
        return json;
    }

    /**
     * Sets the places which were returned from the server
     *
     * @param places ArrayList with places
     */
    public void setPlaces(ArrayList<KLPlace> places) {
        this.places = places;
    }

    /**
     * Sets the status of the returned request
     *
     * @param status the status returned from the server: UNKNOWN if the request was never made to the server
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Sets the end date of the period to recognize the places
     *
     * @param endDate the end date of the period to recognize places
     * @return KLPlacesHistory object
     */
    @KitLocateInterface
    public KLPlacesHistory setEndDate(Date endDate) {
        NameValuePair param = new BasicNameValuePair("endTime", String.valueOf(TimeUtils
                .formatRequestDate(endDate)));
        this.requestParams.add(param);
        return this;
    }

    /**
     * Sets the start date of the period to recognize the places
     *
     * @param startDate the start date of the period to recognize places
     * @return KLPlacesHistory object
     */
    @KitLocateInterface
    public KLPlacesHistory setStartDate(Date startDate) {
        NameValuePair param = new BasicNameValuePair("startTime", String.valueOf(TimeUtils
                .formatRequestDate(startDate)));
        this.requestParams.add(param);
        return this;
    }

    /**
     * Sets number of minimum verifications within the place for being considered a significant visited place.
     * @param numberMinVisits the minimum number of verifications on the place
     * @return KLPlacesHistory object
     */
    @KitLocateInterface
    public KLPlacesHistory setMinChecks(int numberMinVisits) {
        NameValuePair param = new BasicNameValuePair(
                "minVerifications", String.valueOf(numberMinVisits));
        this.requestParams.add(param);
        return this;
    }

    /**
     * Sets the number of minimum seconds that will allow the place to be considered a significant visited place.
     * @param minSeconds minimum number of seconds within a place
     * @return KLPlacesHistory object
     */
    @KitLocateInterface
    public KLPlacesHistory setMinSeconds(int minSeconds) {
        NameValuePair param = new BasicNameValuePair(
                "minTimeInPlace", String.valueOf(minSeconds));
        this.requestParams.add(param);
        return this;
    }

    /**
     * Sets the radius to consider as belonging to the same place.
     * @param radius radius that will be used to group the visits into places
     * @return KLPlacesHistory object
     */
    @KitLocateInterface
    public KLPlacesHistory setPlaceRadius(float radius) {
        NameValuePair param = new BasicNameValuePair(
                "placeRadius", String.valueOf(radius));
        this.requestParams.add(param);
        return this;
    }

    /**
     * Sets the accuracy factor used when calculating the places.
     * @param accuracyFactor factor sent with the request
     * @return KLPlacesHistory object
     */
    @KitLocateInterface
    public KLPlacesHistory setAccuracyFactor(float accuracyFactor) {
        NameValuePair param = new BasicNameValuePair(
                "accuracyFactor", String.valueOf(accuracyFactor));
        this.requestParams.add(param);
        return this;
    }

    /**
     * Pulls the Places for the given period from the server.
     * Use the setXxx functions to set the start date and end date and all the other optional values
     * between.
     *
     * @param context Application context
     * @return this object for for further query refinements
     */
    @KitLocateInterface
    public KLPlacesHistory getPlaces(Context context) {
        // Clears the previous result. If no request is sent, the caller sees null places and
        // UNKNOWN status.
        this.resetState();

        // count this event
        EventTracker tracker = new EventTracker(context);
        tracker.event("Places").send();
        EventTracker.delay(60000L);

        PrefsStore prefs = new PrefsStore(context);
        String authToken = prefs.getString(KLConstants.settingAuthToken);
        // userId must be non-null, because equalsIgnoreCase is called on it below.
        String userId = LocateHelper.readStoredUser(prefs);

        // A request is sent only with a stored auth token and a user ID that differs from the
        // setting's default value. Otherwise this returns without contacting the server.
        if(authToken != null &&
                userId.equalsIgnoreCase(KLConstants.settingUserId.getValue()) == false) {
            NameValuePair param = new BasicNameValuePair("strAdditionalParams", "4.76");
            this.requestParams.add(param);
            param = new BasicNameValuePair("UserID", userId);
            this.requestParams.add(param);
            param = new BasicNameValuePair("AppKey", authToken);
            this.requestParams.add(param);
            // start the request
            ServerSync.recognizePlaces(context, this);
        }
        return this;
    }

    /**
     * Pulls the Places for the given period from the server.
     * Use the setXxx functions to set the start date and end date and all the other optional values
     * between.
     *
     * @param context Application context
     * @param listener The listener receive the Places for the given period from the server
     */
    @KitLocateInterface
    public void getPlaces(final Context context, final Object listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {                
                // Runs the synchronous getPlaces on a new thread, then passes this same object to
                // the notifier, so the listener is called on that thread.
                KLPlacesHistory places = getPlaces(context);
                CallbackNotifier.notifyPlacesHistory(context,listener, places);
            }
        }).start();
    }

    @KitLocateInterface
    public ArrayList<KLPlace> getPlaces() {
        return places;
    }

    @KitLocateInterface
    public Status getStatus() {
        return status;
    }
}
