package unnamed;

import android.content.Context;
import android.location.Location;

import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time, unit and distance conversions shared by the library. Stored dates use one local text
 * format, server dates an ISO form in UTC. Distances are great-circle distances in meters.
 */
public class TimeUtils {

    private static final String STORE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String JSON_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static SimpleDateFormat format(String pattern, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    /**
     * A null date is stored as "", which the not-null text columns accept and parseDate reads back
     * as null.
     */
    public static String formatDate(Date date) {
        return date == null ? "" : format(STORE_FORMAT, false).format(date);
    }

    public static Date parseDate(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return format(STORE_FORMAT, false).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatJsonDate(Date date) {
        return date == null ? "" : format(JSON_FORMAT, true).format(date);
    }

    public static Date parseJsonDate(String text) {
        try {
            return text == null ? null : format(JSON_FORMAT, true).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Request parameters carry the time as seconds since 1970.
     */
    public static long formatRequestDate(Date date) {
        return date == null ? 0L : millisToSeconds(date.getTime());
    }

    public static String timeToString(long timeInMilliseconds) {
        return formatDate(new Date(timeInMilliseconds));
    }

    public static String timeToHourString(long timeInMilliseconds, boolean leadingZero) {
        return format(leadingZero ? "HH:mm" : "H:mm", false).format(new Date(timeInMilliseconds));
    }

    /**
     * Cuts a time to whole seconds, so values stored as seconds and read back compare equal.
     */
    public static long normalize(long timeInMilliseconds) {
        return timeInMilliseconds - timeInMilliseconds % 1000L;
    }

    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }

    public static long toMillis(int seconds) {
        return seconds * 1000L;
    }

    public static long toMillis(float seconds) {
        return (long) (seconds * 1000f);
    }

    /**
     * Text settings hold seconds; a missing or unreadable value counts as 0.
     */
    public static long toMillis(String seconds) {
        try {
            return seconds == null ? 0L : toMillis(Float.parseFloat(seconds));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static long millisToSeconds(long milliseconds) {
        return milliseconds / 1000L;
    }

    public static float millisToSecondsFloat(long milliseconds) {
        return milliseconds / 1000f;
    }

    public static float toSeconds(long milliseconds) {
        return millisToSecondsFloat(milliseconds);
    }

    /**
     * An interval in milliseconds as seconds, for speeds in meters per second.
     */
    public static float toTimeInterval(long milliseconds) {
        return millisToSecondsFloat(milliseconds);
    }

    public static float toKmPerHour(float metersPerSecond) {
        return metersPerSecond * 3.6f;
    }

    public static float speedToKmh(float metersPerSecond) {
        return toKmPerHour(metersPerSecond);
    }

    public static float toMeterPerSecond(float kmPerHour) {
        return kmPerHour / 3.6f;
    }

    /**
     * Whole percent of part in total; an empty total gives 0.
     */
    public static int percentOf(int part, int total) {
        return total <= 0 ? 0 : (part * 100) / total;
    }

    public static float calcDistanceInMeters(float latitude1, float longitude1, float latitude2, float longitude2) {
        float[] result = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, result);
        return result[0];
    }

    /**
     * A location without a fix is replaced by the last known one when useSavedLastLocations is
     * set. clearCacheIfNeeded drops a last known location older than the maximum age.
     */
    private static KLLocationValue resolve(Context context, KLLocationValue location, boolean useSavedLastLocations, boolean clearCacheIfNeeded) {
        if (!KLLocationValue.isLocationFound(location) && useSavedLastLocations) {
            location = LocationController.getInstance().getCachedLocation(context, null, !clearCacheIfNeeded);
        }
        return KLLocationValue.isLocationFound(location) ? location : null;
    }

    /**
     * -1 when either location has no fix.
     */
    public static float distance(Context context, KLLocationValue location1, KLLocationValue location2, boolean useSavedLastLocations, boolean clearCacheIfNeeded) {
        KLLocationValue first = resolve(context, location1, useSavedLastLocations, clearCacheIfNeeded);
        KLLocationValue second = resolve(context, location2, useSavedLastLocations, clearCacheIfNeeded);
        if (first == null || second == null) {
            return -1f;
        }
        return calcDistanceInMeters(first.getLatitude(), first.getLongitude(), second.getLatitude(), second.getLongitude());
    }

    public static float calcDistanceInMeters(Context context, KLLocationValue location1, KLLocationValue location2, boolean useSavedLastLocations, boolean clearCacheIfNeeded) {
        return distance(context, location1, location2, useSavedLastLocations, clearCacheIfNeeded);
    }

    public static float calcDistanceInMeters(Context context, float latitude, float longitude, KLLocationValue location, boolean clearCacheIfNeeded) {
        KLLocationValue resolved = resolve(context, location, true, clearCacheIfNeeded);
        return resolved == null ? -1f : calcDistanceInMeters(latitude, longitude, resolved.getLatitude(), resolved.getLongitude());
    }

    public static float calcDistanceInMeters(Context context, KLGeofence geofence, KLLocationValue location, boolean clearCacheIfNeeded) {
        return calcDistanceInMeters(context, geofence.getLatitude(), geofence.getLongitude(), location, clearCacheIfNeeded);
    }

    public static float calcDistanceInMeters(KLGeofence geofence1, KLGeofence geofence2) {
        return calcDistanceInMeters(geofence1.getLatitude(), geofence1.getLongitude(), geofence2.getLatitude(), geofence2.getLongitude());
    }

    /**
     * The farthest the two positions can be apart: the distance plus both accuracies.
     */
    public static float maxDistance(Context context, KLLocationValue location1, KLLocationValue location2, boolean useSavedLastLocations, boolean clearCacheIfNeeded) {
        float distance = distance(context, location1, location2, useSavedLastLocations, clearCacheIfNeeded);
        if (distance < 0) {
            return -1f;
        }
        return distance
                + Math.max(location1.getAccuracyInMeters(context, true), 0f)
                + Math.max(location2.getAccuracyInMeters(context, true), 0f);
    }

    /**
     * Positive when the two positions are apart by more than both accuracies together, so the
     * first one shows a real move away from the second.
     */
    public static float compareLocations(Context context, KLLocationValue location1, KLLocationValue location2, boolean useSavedLastLocations, boolean clearCacheIfNeeded) {
        return distance(context, location1, location2, useSavedLastLocations, clearCacheIfNeeded)
                - Math.max(location1.getAccuracyInMeters(context, true), 0f)
                - Math.max(location2.getAccuracyInMeters(context, true), 0f);
    }

    /**
     * The distance in units of the second location's accuracy, so values up to 1 lie inside its
     * accuracy circle.
     */
    public static float distanceRatio(Context context, KLLocationValue location, KLLocationValue reference) {
        float distance = distance(context, location, reference, false, false);
        if (distance < 0) {
            return Float.POSITIVE_INFINITY;
        }
        return distance / reference.getAccuracyInMeters(context, true);
    }

    public static float calcSpeedInMetersPerSecond(Context context, KLLocationValue location1, KLLocationValue location2, boolean useSavedLastLocations, boolean clearCacheIfNeeded) {
        KLLocationValue first = resolve(context, location1, useSavedLastLocations, clearCacheIfNeeded);
        KLLocationValue second = resolve(context, location2, useSavedLastLocations, clearCacheIfNeeded);
        if (first == null || second == null) {
            return -1f;
        }
        float seconds = Math.abs(toTimeInterval(first.getReceivedTimeInMilliseconds() - second.getReceivedTimeInMilliseconds()));
        return seconds > 0 ? distance(context, first, second, false, false) / seconds : -1f;
    }

    /**
     * The share, from 0 to 1, of the location's accuracy circle that lies inside the geofence's
     * push radius. A location without accuracy counts as a point.
     */
    public static float computeDistance(Context context, KLLocationValue location, KLGeofence geofence) {
        double d = calcDistanceInMeters(location.getLatitude(), location.getLongitude(), geofence.getLatitude(), geofence.getLongitude());
        double r = Math.max(location.getAccuracyInMeters(context, true), 1f);
        double fence = geofence.getPushRadiusInMeters(context);
        if (d + r <= fence) {
            return 1f;
        }
        if (d >= fence + r) {
            return 0f;
        }
        if (d + fence <= r) {
            return (float) ((fence * fence) / (r * r));
        }
        // Area of the lens where the two circles overlap.
        double lens = r * r * Math.acos((d * d + r * r - fence * fence) / (2 * d * r))
                + fence * fence * Math.acos((d * d + fence * fence - r * r) / (2 * d * fence))
                - 0.5 * Math.sqrt((-d + r + fence) * (d + r - fence) * (d - r + fence) * (d + r + fence));
        return (float) (lens / (Math.PI * r * r));
    }
}
