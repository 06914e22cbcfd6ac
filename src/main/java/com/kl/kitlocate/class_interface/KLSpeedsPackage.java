/*
 * Derives the device speed from successive location fixes and stores it, with a failure counter,
 * in PrefsStore so it can be read back later through getCurrentSpeedPackage or loadFrom.
 * updateSpeed either takes the speed the provider attached to the fix, or computes a lower and an
 * upper bound from the distance to a stored anchor fix, shrunk and widened by both fixes'
 * accuracy, over the time between them. Every path ends in saveTo, which writes the same four keys
 * that loadFrom reads. Setters are private, so a package only changes inside this class.
 */
package com.kl.kitlocate.class_interface;

import android.content.Context;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;

import unnamed.IntervalUtils;
import unnamed.LocateHelper;
import unnamed.PrefsStore;
import unnamed.TimeUtils;

/**
 * May contain two speeds provided by the SDK calculation, both in km/h.
 * Note: each number can be Float.MAX_VALUE or 0.
 */

@KitLocateInterface
public class KLSpeedsPackage {

    /**
     * True only when a speed came from the fix itself or was derived over a positive time
     * interval.
     */
    private boolean valid;
    private float speedInKmPerHour;
    /**
     * Upper-bound estimate; it equals speedInKmPerHour when the provider supplied the speed.
     */
    private float optionalSpeedInKmPerHour;
    /**
     * Number of consecutive updates without a location; any update with a location resets it to 0.
     */
    private int failureCount;

    /**
     * Instances come only from loadFrom, which getCurrentSpeedPackage also uses, and from
     * updateSpeed.
     */
    private KLSpeedsPackage()
    {
    }

    @KitLocateInterface
    public static KLSpeedsPackage getCurrentSpeedPackage(Context ctx) {

        PrefsStore prefsStore = new PrefsStore(ctx);
        return loadFrom(prefsStore);
    }

    public static KLSpeedsPackage loadFrom(PrefsStore prefsStore) {
        KLSpeedsPackage ret = new KLSpeedsPackage();

        ret.valid = prefsStore.getBoolean(KLConstants.SPEED_VALID_KEY);

        ret.speedInKmPerHour = prefsStore.getFloat(KLConstants.SPEED_KEY);
        ret.optionalSpeedInKmPerHour = prefsStore.getFloat(KLConstants.OPTIONAL_SPEED_KEY);
        ret.failureCount = prefsStore.getInt(KLConstants.SPEED_FAILURE_COUNT_KEY);

        return ret;
    }

    public void saveTo(PrefsStore prefsStore) {

        prefsStore.put(KLConstants.SPEED_VALID_KEY, this.isValid());
        prefsStore.put(KLConstants.SPEED_KEY, this.getSpeedInKmPerHour());
        prefsStore.put(KLConstants.OPTIONAL_SPEED_KEY, this.getOptionalSpeedInKmPerHour());
        prefsStore.put(KLConstants.SPEED_FAILURE_COUNT_KEY,this.getFailureCount());
    }

    public static void updateSpeed(Context context, PrefsStore prefsStore, KLLocationValue location) {

        // A fresh package, so any field a branch does not set stays at 0 or false; only the
        // no-location branch starts from the stored values instead.
        KLSpeedsPackage ret = new KLSpeedsPackage();

        try
        {
            // No location found - count the failure
            if (!KLLocationValue.isLocationFound(location))
            {
                // Starting from the stored package keeps the last known speeds, so only the
                // counter and validity change.
                ret = loadFrom(prefsStore);

                ret.setFailureCount(ret.getFailureCount()+1);
                ret.setValid(false);
            }
            else
            {
                // New location received - reset the failure count
                ret.setFailureCount(0);

                // 3007: last location, 3006: second last location
                KLLocationValue lastLocation = prefsStore.getLocation(3007L, null);
                KLLocationValue secondLastLocation = prefsStore.getLocation(3006L, null);

                // Check speed according to location provider
                if (location.getSpeedInKilometerPerHour() > 0)
                {
                    // Both stored fixes move to this one, so the next derived speed is measured
                    // from here.
                    prefsStore.putLocation(3007L, location);
                    prefsStore.putLocation(3006L, location);

                    // Speed reported with the location is valid
                    ret.setSpeedInKmPerHour(location.getSpeedInKilometerPerHour());
                    ret.setOptionalSpeedInKmPerHour(location.getSpeedInKilometerPerHour());
                    ret.setValid(true);
                }
                else
                {
                    // With no earlier fix to compare against, this fix seeds both keys and no
                    // speed can be derived yet.
                    if (secondLastLocation == null) {
                        prefsStore.putLocation(3007L, location);
                        prefsStore.putLocation(3006L, location);

                        // Default value - no speed yet
                        ret.setSpeedInKmPerHour(0);
                        ret.setOptionalSpeedInKmPerHour(0);
                        ret.setValid(false);
                    }
                    else
                    {
                        float distanceWithAccurency = TimeUtils.calcDistanceInMeters(context, location, secondLastLocation, false, false);

                        float sumAccurency = location.getAccuracyInMeters(context, true) + secondLastLocation.getAccuracyInMeters(context, true);

                        // Example: fixes 100 m apart with accuracies 30 and 20 give min 50 and max
                        // 150; fixes 40 m apart give min 0 (clamped from −10) and max 90, which
                        // takes the no-movement branch.
                        float minDistanceWithAccurency = Math.max(distanceWithAccurency - sumAccurency, 0);
                        float maxDistanceWithAccurency = distanceWithAccurency + sumAccurency;

                        if (minDistanceWithAccurency == 0)
                        {
                            // No movement beyond the accuracy of both locations
                            ret.setSpeedInKmPerHour(0);

                            // Only the latest fix is replaced here. The anchor moves only when the
                            // two fixes are close; otherwise it stays, so later fixes keep being
                            // measured from it.
                            prefsStore.putLocation(3007L, location);

                            if (IntervalUtils.areLocationsClose(context, secondLastLocation, location, 20, 0.85f))
                            {
                                prefsStore.putLocation(3006L, location);

                                ret.setOptionalSpeedInKmPerHour(0);

                                ret.setValid(false);
                            }
                            else
                            {
                                float timeInterval = TimeUtils.toTimeInterval(location.getReceivedTimeInMilliseconds() - secondLastLocation.getReceivedTimeInMilliseconds());

                                // A zero or negative interval (equal or out-of-order receive
                                // times) cannot be divided by, so the else branch stores
                                // Float.MAX_VALUE and marks the package invalid.
                                if (timeInterval > 0)
                                {
                                    // The speed stays 0, but the upper bound still uses the widest
                                    // distance the two fixes allow.
                                    ret.setOptionalSpeedInKmPerHour(TimeUtils.toKmPerHour((maxDistanceWithAccurency / (timeInterval))));
                                    ret.setValid(true);
                                }
                                else
                                {
                                    ret.setOptionalSpeedInKmPerHour(Float.MAX_VALUE);
                                    ret.setValid(false);
                                }
                            }
                        }
                        else
                        {
                            // Moved beyond the accuracy of both locations
                            prefsStore.putLocation(3007L, location);
                            prefsStore.putLocation(3006L, location);

                            // secondLastLocation was read before the keys above were overwritten, so
                            // it still holds the anchor fix the distance was measured from.
                            float timeInterval = TimeUtils.toTimeInterval(location.getReceivedTimeInMilliseconds() - secondLastLocation.getReceivedTimeInMilliseconds());

                            if (timeInterval > 0)
                            {
                                // The lower bound uses the distance shrunk by both accuracies and
                                // the upper bound uses it widened; with the 50 m and 150 m example
                                // both share the same interval.
                                ret.setSpeedInKmPerHour(TimeUtils.toKmPerHour((minDistanceWithAccurency / (timeInterval))));
                                ret.setOptionalSpeedInKmPerHour(TimeUtils.toKmPerHour((maxDistanceWithAccurency / (timeInterval))));
                                ret.setValid(true);
                            }
                            else
                            {
                                ret.setSpeedInKmPerHour(Float.MAX_VALUE);
                                ret.setOptionalSpeedInKmPerHour(Float.MAX_VALUE);
                                ret.setValid(false);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Fields set before the failure are kept and still saved below, only marked invalid.
            ret.setValid(false);
            LocateHelper.recordError(prefsStore, "372", t);
        }

        // Runs after the catch, so the stored package is replaced on every call, including failed
        // ones.
        ret.saveTo(prefsStore);
    }


    public boolean isValid()
    {
        return valid;
    }

    private void setValid(boolean  valid)
    {
        this.valid = valid;
    }

    /**
     * Optional speed in Km per hour.
     * @return Optional speed in Km per hour.
     */
    @KitLocateInterface
    public float getOptionalSpeedInKmPerHour()
    {
        return optionalSpeedInKmPerHour;
    }

    @KitLocateInterface
    public float getOptionalSpeedInMeterPerSecond()
    {
        // Derived from the stored km/h value; no separate m/s field is kept.
        return TimeUtils.toMeterPerSecond(getOptionalSpeedInKmPerHour());
    }

    private void setOptionalSpeedInKmPerHour(float optionalSpeedInKmPerHour)
    {
        this.optionalSpeedInKmPerHour = optionalSpeedInKmPerHour;
    }

    /**
     * Gets the speed in Km per hour.
     *
     * @return the speed in Km per hour
     */
    @KitLocateInterface
    public float getSpeedInKmPerHour() {
        return speedInKmPerHour;
    }

    @KitLocateInterface
    public float getSpeedInMeterPerSecond()
    {
        return TimeUtils.toMeterPerSecond(getSpeedInKmPerHour());
    }

    private void setSpeedInKmPerHour(float speedInKmPerHour) {
        this.speedInKmPerHour = speedInKmPerHour;
    }

    public int getFailureCount() {
        return failureCount;
    }

    private void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }
}
