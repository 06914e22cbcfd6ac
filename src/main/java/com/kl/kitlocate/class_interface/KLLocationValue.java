package com.kl.kitlocate.class_interface;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceIdProvider;
import unnamed.IntervalUtils;
import unnamed.LocateHelper;
import unnamed.LocationController;
import unnamed.LocationProviderState;
import unnamed.NetworkInfoProvider;
import unnamed.PrefsStore;
import unnamed.TimeUtils;

/**
 * This class represents information about the position that the kit can find out.
 * Unset values are marked with -6488 (or "null" for strings).
 */
@KitLocateInterface
public class KLLocationValue implements Serializable {
    /**
     * Stays -1 until setId or readFromCursor sets it. toContentValues writes its own argument, not
     * this field.
     */
    private long id = -1;

    /**
     * A null fix time means no location was found. isLocationFound and isEqual depend on it.
     */
    private Date time = null;
    private float latitude = -6488.0F;
    private float longitude = -6488.0F;
    /**
     * Every constructor calls reset, which replaces this null with the current time.
     */
    private Date receivedTime = null;

    private float accuracy = -6488.0F;


    private String provider = "null";
    private float speed = -6488.0F;
    private boolean internet = false;
    private boolean wifi = false;

    private String networkOperatorName = "null";
    private String networkType = "null";
    private int signalStrength = -6488;

    /**
     * After reset the object counts as not empty because receivedTime is set, but it has no fix.
     */
    public KLLocationValue() {
        reset();
    }

    /**
     * Creates a new location object based on the given context
     *
     * @param context Application context
     */
    @KitLocateInterface
    public KLLocationValue(Context context) {
        reset();
        setLatestLocation(context, false);
    }

    /**
     * Creates a new location object based on the given context
     *
     * @param context Context
     * @param useLastKnown boolean to specify whether the function can return the last known location
     */
    @KitLocateInterface
    public KLLocationValue(Context context, boolean useLastKnown) {
        reset();
        setLatestLocation(context, useLastKnown);
    }

    /**
     * Creates a new location object based on the given Location
     *
     * @param location to use as a basis
     */
    public KLLocationValue(Context context, Location location) {
        reset();
        fillFromLocation(context, location);
    }

    /**
     * Creates a new location object based on the given Cursor
     *
     * @param cursor to use as a basis
     */
    public KLLocationValue(Cursor cursor) throws IllegalArgumentException {
        reset();
        readFromCursor(cursor);
    }

    /**
     * Checks if a location is found
     *
     * @param loc the location to examination
     */
    @KitLocateInterface
    public static boolean isLocationFound(KLLocationValue loc) {
        // Null-safe: a null argument gives false.
        return loc != null && loc.isLocationFound();
    }

    /**
     * Gets the last known position of the device.
     *
     * @param context Application context
     * @param allowExpired  Boolean of whether an expired is allowed as a valid value
     * @return the last known location, or null if none was found
     */
    @KitLocateInterface
    public static KLLocationValue getLastKnownLocation(Context context, boolean allowExpired) {
        PrefsStore prefs = new PrefsStore(context);
        KLLocationValue lastLoc = IntervalUtils.findLastKnown(prefs, allowExpired);
        // Callers get null instead of a value without a fix.
        return isLocationFound(lastLoc) ? lastLoc : null;
    }

    /**
     * Restores every field to its unset marker except receivedTime, which becomes the current
     * time.
     */
    public void reset() {
        id = -1;
        time = null;
        latitude = -6488.0F;
        longitude = -6488.0F;
        receivedTime = new Date();
        accuracy = -6488.0F;
        provider = "null";
        speed = -6488.0F;
        internet = false;
        wifi = false;
        networkOperatorName = "null";
        networkType = "null";
        signalStrength = -6488;
    }

    /**
     * Generates a JSON representation of this location that can be used in server communications.
     */
    public JSONObject toJson() throws JSONException {
        // Only position, accuracy and the received time are sent. Unset values go out as -6488,
        // and the fix time is not included.
        JSONObject result = new JSONObject();
        result.put("Latitude", latitude);
        result.put("Longitude", longitude);
        result.put("Accuracy", accuracy);
        result.put("Time", TimeUtils.formatJsonDate(receivedTime));
        return result;
    }

    private void fillFromLocation(Context context, Location location) {
        // Location.getTime is milliseconds since the epoch, so the Date keeps the fix time
        // exactly.
        setTime(new Date(location.getTime()));
        setReceivedTime(new Date());
        setLatitude((float) location.getLatitude());
        setLongitude((float) location.getLongitude());
        if (location.hasAccuracy()) {
            setAccuracy(location.getAccuracy());
        } else {
            // Marks accuracy as unset, so hasAccuracy then returns false.
            setAccuracy(-6488.0F);
        }
        setProvider(location.getProvider());
        if (location.hasSpeed()) {
            setSpeed(location.getSpeed());
        } else {
            // The negative marker makes hasSpeed, which tests speed >= 0, return false.
            setSpeed(-6488.0F);
        }
        setInternet(LocationProviderState.isInternetAvailable(context));
        setWifi(DeviceIdProvider.getInstance().isWifiConnected(context));

        // The markers are reset first, so they survive when no TelephonyManager is available.
        setSignalStrength(-6488);
        setNetworkOperatorName("null");
        setNetworkType("null");

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // A null operator name or network type is stored as "", not as the "null" marker.
            setNetworkOperatorName(telephonyManager.getNetworkOperatorName());
            setNetworkType(networkTypeName(telephonyManager.getNetworkType()));
            setSignalStrength(NetworkInfoProvider.getInstance().getSignalStrength());
        }
    }

    /**
     * Only these types get a name. Every other value, including NETWORK_TYPE_UNKNOWN, becomes
     * "unknown".
     */
    private String networkTypeName(int type) {
        String typeName = "unknown";

        // If the device does not support mobile data, NETWORK_TYPE_UNKNOWN (0) will be returned
        if (type == TelephonyManager.NETWORK_TYPE_HSDPA || type == TelephonyManager.NETWORK_TYPE_UMTS) {
            typeName = "3G";
        } else if (type == TelephonyManager.NETWORK_TYPE_HSPAP || type == TelephonyManager.NETWORK_TYPE_LTE) {
            typeName = "4G";
        } else if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
            typeName = "GPRS";
        } else if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
            typeName = "EDGE 2G";
        }
        return typeName;
    }

    /**
     * Gets the latest known position of the device.
     *
     * @param context Application context
     * @param useLastKnown whether the function can return the last known location
     */
    @KitLocateInterface
    public static KLLocationValue getLatestLocation(Context context, boolean useLastKnown) {
        LocationController liveData = LocationController.getInstance();
        // Passes null as the target, so the result comes only from the return value.
        return liveData.getCachedLocation(context, null, useLastKnown);
    }

    /**
     * Updates the current object with the latest knowledge on
     * the current location.
     *
     * @param context Context
     * @param useLastKnown whether the function can return the last known location
     * @return the current location object or the current location
     */
    @KitLocateInterface
    public KLLocationValue setLatestLocation(Context context, boolean useLastKnown) {
        LocationController liveData = LocationController.getInstance();
        // The constructors ignore this return value. Only changes made to this object itself reach
        // them.
        return liveData.getCachedLocation(context, this, useLastKnown);
    }

    /**
     * Updates the internal object from the given Cursor including all members.
     *
     * @param cursor The Cursor the values will be loaded from this cursor
     */
    public void readFromCursor(Cursor cursor) throws IllegalArgumentException {
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. A
            // null cursor leaves the reset values in place.
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            time = TimeUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow
                    ("f_txt_Time")));
            receivedTime = TimeUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow
                    ("f_txt_ReceiveTime")));
            // Booleans are stored as integers, and any nonzero value reads as true.
            internet = cursor.getInt(cursor.getColumnIndexOrThrow("f_int_Internet")) != 0;
            wifi = cursor.getInt(cursor.getColumnIndexOrThrow("f_int_Wifi")) != 0;
            latitude = cursor.getFloat(cursor.getColumnIndexOrThrow("f_flt_Latitude"));
            longitude = cursor.getFloat(cursor.getColumnIndexOrThrow("f_flt_Longitude"));
            accuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("f_flt_Accuracy"));
            speed = cursor.getFloat(cursor.getColumnIndexOrThrow("f_flt_Speed"));
            provider = cursor.getString(cursor.getColumnIndexOrThrow("f_txt_Provider"));
            networkOperatorName = cursor.getString(cursor.getColumnIndexOrThrow
                    ("f_txt_NetworkOperator"));
            networkType = cursor.getString(cursor.getColumnIndexOrThrow("f_txt_NetworkType"));
            signalStrength = cursor.getInt(cursor.getColumnIndexOrThrow("f_int_SignalStrength"));
        }
    }

    /**
     * Returns the current member as ContentValues
     *
     * @param id the id which will be set as ID in the database
     * @return the ContentValues of the location
     */
    public ContentValues toContentValues(long id) {
        // Column names must match those read in readFromCursor, or stored rows cannot be read
        // back.
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("f_txt_Time", TimeUtils.formatDate(time));
        values.put("f_txt_ReceiveTime", TimeUtils.formatDate(receivedTime));
        values.put("f_int_Internet", internet);
        values.put("f_int_Wifi", wifi);
        values.put("f_flt_Latitude", latitude);
        values.put("f_flt_Longitude", longitude);
        values.put("f_flt_Accuracy", accuracy);
        values.put("f_flt_Speed", speed);
        values.put("f_txt_Provider", provider);
        values.put("f_txt_NetworkOperator", networkOperatorName);
        values.put("f_txt_NetworkType", networkType);
        values.put("f_int_SignalStrength", signalStrength);
        return values;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Checks if a position is older than the stored max age.
     */
    public boolean isOlderThanMaxAge(PrefsStore prefs) {
        // A negative stored max age turns the check off. Example: max age 60000 and age 90000
        // gives true.
        long maxAge = prefs.getLong(KLConstants.locationAgeLimit);
        return maxAge >= 0 &&
                getLocationAgeInMilliseconds() > maxAge;
    }

    /**
     * Get the age of this location in milliseconds. This is the difference
     * between the current time and the time when this location was received.
     */
    @KitLocateInterface
    public long getLocationAgeInMilliseconds() {
        // Age is measured from receivedTime, not from the fix time. With no received time the
        // subtraction uses -6488, so the age comes out 6488 ms larger than the current clock
        // value.
        long age = LocateHelper.now() - getReceivedTimeInMilliseconds();

        // A negative age is treated as unknown
        if (age < 0) {
            // A received time in the future counts as infinitely old, so isOlderThanMaxAge is true
            // whenever a max age is set.
            return Long.MAX_VALUE;
        }

        return age;
    }

    /**
     * Get the age of this location in seconds as a 'float'.
     */
    @KitLocateInterface
    public float getLocationAgeInSeconds() {
        return TimeUtils.millisToSecondsFloat
                (getLocationAgeInMilliseconds());
    }
    
    @KitLocateInterface
    @Override
    public String toString() {
        // Produces one of three forms: empty, received but without a fix, or the full reading.
        String txt = "";
        if (isNotEmpty()) {
            if (isLocationFound()) {
                txt = "(KLLocationValue Provider=" + provider + " Time=" + time + " " +
                        "Received= " + receivedTime +" " +
                        "Latitude=" + String.valueOf(latitude) + " " +
                        "Longitude=" + String.valueOf(longitude) + " " +
                        "Accuracy=" + String.valueOf(accuracy) + " " +
                        "Speed=" + String.valueOf(speed) + " " +
                        "Internet=" + String.valueOf(internet);
            } else {
                txt = "(KLLocationValue No Location found " + " Received= " + receivedTime;
            }
        } else {
            txt += "(KLLocationValue " + "empty";
        }
        txt += ")";
        return txt;
    }

    public String toLogString() {

        // receivedTime must be non-null here, or toString throws NullPointerException.
        return String.valueOf(latitude) + "," + String.valueOf(longitude)
                + "@" + String.valueOf(accuracy)
                + " " + provider
                + " " + receivedTime.toString();
    }

    /**
     * Method which tests weather a location is provided by Wifi
     * @return boolean whether location has Wifi as provider
     **/

    @KitLocateInterface
    public boolean isProviderWifi() {
        if (!isLocationFound()) {
            return false;
        }
        // A "network" fix counts as Wifi when Wifi was connected and accuracy is at most 200 m. A
        // "gps" fix never counts. Any other provider also needs accuracy of at least 20 m.
        // Example: accuracy 15 m from another provider is not Wifi and counts as GPS.
        if (getProvider().equalsIgnoreCase("network")) {
            // An unset accuracy of -6488 passes the <= 200 test.
            return isWifi() && this.getRawAccuracy() <= 200;
        } else if (getProvider().equalsIgnoreCase("gps")) {
            return false;
        }
        return isWifi() && this.getRawAccuracy() <= 200 && this.getRawAccuracy() >= 20;
    }

    /**
     * Method which tests weather a location is provided by Cell
     * @return boolean whether location has Cell as provider
     **/

    @KitLocateInterface
    public boolean isProviderCell() {
        // Cell is whatever is neither Wifi nor GPS. This includes values with no fix, for which it
        // returns true.
        return !isProviderWifi() && !isProviderGPS();
    }

    /**
     * Method which tests weather a location is provided by GPS
     * @return boolean whether location has GPS as provider
     **/

    @KitLocateInterface
    public boolean isProviderGPS() {
        // A provider other than "network" with accuracy of at most 20 m counts as GPS. This
        // includes an unset accuracy of -6488.
        return isLocationFound() &&
                (getProvider().equalsIgnoreCase("gps")
                        || !getProvider().equalsIgnoreCase("network") && this.getRawAccuracy() <= 20);
    }

    /**
     * Method which tests whether the received time is set
     * @return boolean whether the received time is set
     **/

    @KitLocateInterface
    public boolean isNotEmpty() {
        // A null receivedTime maps to -6488, which is the marker tested here.
        return getReceivedTimeInMilliseconds() != -6488L;
    }


    /**
     * Method which tests whether the fix time is set
     * @return boolean whether a location was found
     **/

    @KitLocateInterface
    public boolean isLocationFound() {
        // Only the fix time decides this. Coordinates still at -6488 do not change the result.
        return getFixTimeInMilliseconds() != -6488L;
    }

    /**
     * Method which tests weather the accuracy is set
     * @return boolean whether the the accuracy is set
     **/

    @KitLocateInterface
    public boolean hasAccuracy() {
        return this.getRawAccuracy() != -6488.0F;
    }

    /**
     * Method which gets the fix time for this position
     * @return Long of the fix time in milliseconds
     **/

    private long getFixTimeInMilliseconds() {
        return time != null ? time.getTime() : -6488L;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    @KitLocateInterface
    public long getReceivedTimeInMilliseconds() {
        return receivedTime != null ? receivedTime.getTime()
                : -6488L;
    }

    /**
     * Gets the time when this position was received.
     *
     * @return the received time
     */
    @KitLocateInterface
    public Date getReceivedTime() {
        return receivedTime;
    }

    /**
     * Gets the received time in seconds
     *
     * @return Long of the received time in seconds
     */
    @KitLocateInterface
    public long getReceivedTimeInSeconds() {
        long time = getReceivedTimeInMilliseconds();
        // The -6488 marker is returned unconverted.
        if (time != -6488L) {
            time = TimeUtils.millisToSeconds(time);
        }
        return time;
    }

    public void setReceivedTime(Date receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * Gets the latitude of the location.
     * The latitude is only given when the location is known. Check with
     * isLocationFound first.
     *
     * @return the latitude in degrees
     */
    @KitLocateInterface
    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    private float getRawAccuracy() {
        return this.accuracy;
    }

    /**
     * Gets the accuracy of this reading in meters.
     * If withFactor is set, the accuracy is scaled by the stored factor of its range.
     *
     * @return accuracy of the reading
     */
    @KitLocateInterface
    public float getAccuracyInMeters(Context context, boolean withFactor) {
        // Scaling uses up to three tiers taken from preferences. A tier limit of -1 ends the
        // chain, and accuracies above the last limit stay unscaled. Example: limits 50, 100, 500
        // with factors 1, 1.5, 2 turn 80 m into 120 m.
        float accuracyInMeters = accuracy;

        // Zero and the -6488 marker skip scaling.
        if (accuracyInMeters > 0 && withFactor) {
            PrefsStore prefs = new PrefsStore(context);
            float limit = prefs.getFloat(KLConstants.accuracyLimitLow);
            if (accuracyInMeters <= limit) {
                accuracyInMeters *= prefs.getFloat(KLConstants.accuracyFactorLow);
            } else if (limit != -1.f) {
                limit = prefs.getFloat(KLConstants.accuracyLimitMedium);
                if (accuracyInMeters <= limit) {
                    accuracyInMeters *= prefs.getFloat(KLConstants.accuracyFactorMedium);
                } else if (limit != -1.f) {
                    limit = prefs.getFloat(KLConstants.accuracyLimitHigh);
                    if (accuracyInMeters <= limit) {
                        accuracyInMeters *= prefs.getFloat(KLConstants.accuracyFactorHigh);
                    }
                }
            }
        }

        return accuracyInMeters;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @KitLocateInterface
    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * Name of the Provider that determined this position.
     *
     * @return unique name of the provider.
     */
    @KitLocateInterface
    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * True if the device was connected to Internet when the location was recorded.
     *
     * @return internet true or false
     */
    @KitLocateInterface
    public boolean isInternet() {
        return internet;
    }

    public void setInternet(boolean internet) {
        this.internet = internet;
    }

    /**
     * Gets the speed in meters per second of this reading.
     *
     * @return the speed in meters per second
     */
    @KitLocateInterface
    public float getSpeedInMetersPerSecond() {
        return speed;
    }

    /**
     * Gets the speed in kilometers per hour of this reading.
     *
     * @return the speed in kilometers per hour
     */
    @KitLocateInterface
    public float getSpeedInKilometerPerHour() {
        // Returns the -6488 marker when speed is negative or unset.
        float speed = -6488.0F;
        if (hasSpeed()) {
            speed = TimeUtils.speedToKmh(getSpeedInMetersPerSecond());
        }
        return speed;
    }

    @KitLocateInterface
    public boolean hasSpeed() {
        return getSpeedInMetersPerSecond() >= 0;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    /**
     * True if the device was connected to a Wifi network when the location was recorded.
     *
     * @return wifi true or false
     */
    @KitLocateInterface
    public boolean isWifi() {
        return wifi;
    }

    /**
     * Connected network operator.
     *
     * @return networkOperatorName the name of the operator
     */
    @KitLocateInterface
    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    private void setNetworkOperatorName(String networkOperatorName) {
        // Null is stored as "", so the "null" marker survives only when no name was set.
        this.networkOperatorName = networkOperatorName == null ? "" : networkOperatorName;
    }

    /**
     * Gets the network type
     *
     * @return networkType e.g. "3G" or "GPRS"
     */
    @KitLocateInterface
    public String getNetworkType() {
        return networkType;
    }

    private void setNetworkType(String networkType) {
        this.networkType = networkType == null ? "" : networkType;
    }

    /**
     * Gets the signal strength
     *
     * @return the signal strength of the network connection
     */
    @KitLocateInterface
    public int getNetworkSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * Checks if a location is at the same location
     * @return boolean, true if the location is the same, otherwise false
     */
    @KitLocateInterface
    public boolean isSameLocationAs(KLLocationValue location) {
        boolean same = false;
        // location must be non-null here. Unlike isEqual, no null check is made. Accuracy and
        // coordinates must match exactly, and fix times are ignored.
        if (isLocationFound() && location.isLocationFound()) {
            same = location.getRawAccuracy() == getRawAccuracy() &&
                    location.getLatitude() == getLatitude() &&
                    location.getLongitude() == getLongitude();
        }
        return same;
    }

    /**
     * Checks if two locations are equal
     * @param location the location to use in the comparison
     * @return boolean, true if the object is equal to the location, otherwise false
     */
    @KitLocateInterface
    public boolean isEqual(KLLocationValue location) {
        boolean same = false;
        // Null-safe. Also requires the same fix time down to the millisecond.
        if (isLocationFound(location) && isLocationFound()) {
            same = getFixTimeInMilliseconds() == location.getFixTimeInMilliseconds() &&
                    location.getRawAccuracy() == getRawAccuracy() &&
                    location.getLatitude() == getLatitude() &&
                    location.getLongitude() == getLongitude();
        }
        return same;
    }

}
