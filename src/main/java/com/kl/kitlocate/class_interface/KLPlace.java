package com.kl.kitlocate.class_interface;

import com.kl.kitlocate.KitLocateInterface;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TimeUtils;

/**
 * This class represents information about a visited place.
 */

@KitLocateInterface
public class KLPlace {
    private float latitude;
    private float longitude;

    private Date dateStart;
    private Date dateEnd;

    private boolean valid;

    /**
     * Whether this place was read successfully.
     * @return true if all values are set
     */
    @KitLocateInterface
    public boolean isValid() {
        return valid;
    }

    /**
     * Gets the latitude of this position.
     * @return the latitude as float
     */
    @KitLocateInterface
    public float getLatitude() {
        return latitude;
    }

    /**
     * Gets the longitude of this place.
     * @return the longitude as float
     */
    @KitLocateInterface
    public float getLongitude() {
        return longitude;
    }

    /**
     * This starting date of this position meaning from when this client was at this position.
     * @return the start date as Date
     */
    @KitLocateInterface
    public Date getDateStart() {
        return dateStart;
    }

    /**
     * This ending date of this position meaning until when this client was at this position.
     * @return the end Date
     */
    @KitLocateInterface
    public Date getDateEnd() {
        return dateEnd;
    }

    /**
     * Never throws JSONException. On failure valid is false, and any fields read before the
     * failure keep their values, so check isValid first. json itself must be non-null.
     */
    public KLPlace(JSONObject json) {
        try
        {
            // isNull is true both for missing keys and for explicit JSON nulls, so either one
            // marks the place invalid.
            if ((json.isNull("Latitude") == true) ||
                    (json.isNull("Longitude") == true) ||
                    (json.isNull("TimeVisitedStart") == true) ||
                    (json.isNull("TimeVisitedEnd") == true)) {
                throw new JSONException("KLPlace: value is empty");
            }
            latitude = (float)json.getDouble("Latitude");
            longitude = (float)json.getDouble("Longitude");
            dateStart = TimeUtils.parseJsonDate(json.getString("TimeVisitedStart"));
            dateEnd = TimeUtils.parseJsonDate(json.getString("TimeVisitedEnd"));
            valid = true;

        } catch(JSONException e) {
            valid = false;
        }
    }
}
