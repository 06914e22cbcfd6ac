/*
 * Checks the current location against the stored geofences on each report and turns the result
 * into an IterationParams that can ask for radios, idle avoidance, a shorter wait or a critical
 * area, while also firing in, out and armed callbacks. As a BaseFeature subclass it supplies the
 * preference key that holds the enabled state, and passes the base class's enable and disable
 * callbacks to applyStatus and applyStatusTo with the "FUN_GEOFENCING" status key. For each
 * geofence, the zone from evaluatePosition and the geofence type pick one branch. The loop
 * collects the notification lists, then saves the geofences and only after that sends callbacks.
 */
package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;

public class GeofenceFeature extends BaseFeature {

    /**
     * Lazily created shared instance, guarded by the synchronized getInstance.
     */
    private static GeofenceFeature instance = null;

    public static synchronized GeofenceFeature getInstance() {
        if (instance == null)
            instance = new GeofenceFeature();
        return instance;
    }

    /**
     * Called by BaseFeature.setEnabled(Context, boolean) only while the stored state reads
     * disabled; applyStatus records the status, updates sub-features, stores the enabled state and
     * resumes tracking.
     */
    @Override
    protected void onEnabledChangedContext(Context context, boolean defaultValue) {
        applyStatus(context, defaultValue, "FUN_GEOFENCING");
    }

    /**
     * Called by BaseFeature.setEnabled(PrefsStore, boolean) only while the stored state reads
     * enabled; the base class then stores the disabled state.
     */
    @Override
    protected void onEnabledChanged(PrefsStore prefs, boolean defaultValue) {
        applyStatusTo(prefs, defaultValue, "FUN_GEOFENCING");
    }


    @Override
    public void onReset(PrefsStore prefs) {
        // A reset only stores the current time; the geofence list itself is left untouched.
        prefs.setResetTime(LocateHelper.now());
    }

    @Override
    public IterationParams createReport(Context context, PrefsStore prefs, LocationSnapshot snapshot) {
        // The result is created before the try block, so a caller gets an object even when
        // evaluation throws, possibly with only some flags set.
        IterationParams result = new IterationParams("KLFeatureGeofence: ", getType());
        try {
            // When the feature is disabled the result is returned with no flags set and no
            // geofences loaded or saved.
            if (this.readEnabled(prefs)) {
                if (KLLocationValue.isLocationFound(snapshot.getRequest().getLocation())) {

                    ArrayList<KLGeofence> geofences = prefs.loadGeofences(snapshot.getRequest().getLocation());
                    float minimalAccuracy = prefs.readFloat(KLConstants.accuracyThreshold);
                    // When the fix is less accurate than the configured threshold, the same point
                    // is reloaded with a fixed accuracy of 60 and the two counts are compared. A
                    // different count means the coarse fix changes which geofences apply, so the
                    // result is marked as a problem; evaluation still goes on with the list from
                    // the real fix.
                    if (snapshot.getRequest().getLocation().getAccuracyInMeters(context, false) > minimalAccuracy) {
                        // with poor accuracy, compare against the geofences found for the same point with a fixed accuracy of 60
                        KLLocationValue unknownAreaLocation = new KLLocationValue();
                        unknownAreaLocation.setLatitude(snapshot.getRequest().getLocation().getLatitude());
                        unknownAreaLocation.setLongitude(snapshot.getRequest().getLocation().getLongitude());
                        unknownAreaLocation.setAccuracy(60.0f);
                        ArrayList<KLGeofence> unknownAreaGeofences = prefs.loadGeofences(unknownAreaLocation);
                        if (unknownAreaGeofences.size() != geofences.size()) result.setProblem(prefs, true, "Geofences not match");
                    }

                    // With no geofences near the location, nothing is evaluated, saved or
                    // notified.
                    if (geofences.size() > 0) {
                        ArrayList<KLGeofence> inGeofence = new ArrayList<KLGeofence>();
                        ArrayList<KLGeofence> outGeofence = new ArrayList<KLGeofence>();
                        ArrayList<KLGeofence> inArmGeofences = new ArrayList<KLGeofence>();
                        ArrayList<KLGeofence> outArmGeofences = new ArrayList<KLGeofence>();
                        long now = LocateHelper.now();

                        // Critical interval from preferences, in milliseconds, used as the cutoff
                        // for flagging a critical area further down.
                        long criticalIntervalInMillis = TimeUtils.toMillis(prefs.readString(KLConstants.criticalInterval));

                        // Declared outside the loop, so the label is not reset for each geofence.
                        // A geofence that sets no label of its own passes on the latest label set
                        // earlier in this iteration.
                        String lastEvaluatedStatus = "Unknown";
                        for (KLGeofence geofence : geofences) {
                            boolean needToRequestLocation = false;
                            // -1 means no follow-up time was computed; only a positive value
                            // shortens the waiting time.
                            long requestIn = -1;

                            KLGeofence.LocationZone zone = geofence.evaluatePosition(context, prefs, snapshot.getRequest().getLocation());

                            switch (zone) {
                                // Inside the geofence. tryEnterIn, given the current time and a
                                // 15-second window, decides whether the entry is confirmed now;
                                // otherwise the code schedules the next verification.
                                case IN:
                                    // move to armed
                                    if (geofence.tryEnterIn(context, now, 1000 * 15)) {
                                        // An IN geofence whose trigger is consumed is reported as
                                        // entered. A trigger still nonzero afterwards keeps WiFi
                                        // and GPS on and may ask for another location.
                                        if (geofence.getType().matches(KLGeofence.Type.IN)) {
                                            if (geofence.consumeTrigger()) {
                                                inGeofence.add(geofence);
                                                if (geofence.getTrigger() != 0) {
                                                    needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnTriggerVerification);
                                                    result.setWifiAndGpsRemain(prefs, true, "In after jump");
                                                    lastEvaluatedStatus = "In after jump";
                                                }
                                            }
                                        } else if (geofence.getType().matches(KLGeofence.Type.OUT)) {
                                            // For an OUT geofence, being inside arms it, and it is
                                            // reported as armed only when applyDefaultTrigger
                                            // returns true.
                                            if (geofence.applyDefaultTrigger()) outArmGeofences.add(geofence);
                                        }
                                    } else {
                                        // next verification time
                                        if (geofence.getType().matches(KLGeofence.Type.IN)) {
                                            if (geofence.getTrigger() != 0) {
                                                needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnTriggerVerification);
                                                // Elapsed time since the in-counter date, held at
                                                // zero if that date is later than now.
                                                long inCounter = Math.max(now - geofence.getInCounterDate().getTime(), 0);
                                                long maxInCounter = TimeUtils.toMillis(geofence.getInVerificationTimeInSeconds(context));
                                                // Time left until the next check, capped at one
                                                // verification period. Example: 30 s period (30000
                                                // ms), counter 3, 50000 ms elapsed gives min(30000,
                                                // 90000 - 50000) = 30000; at 80000 ms elapsed it
                                                // gives 10000. Past 90000 ms the value is negative,
                                                // so the wait is not shortened, yet it is still
                                                // below the critical interval.
                                                requestIn = Math.min(maxInCounter, (geofence.getInVerificationCounter(context) * maxInCounter) - inCounter);
                                                result.setWifiAndGpsRemain(prefs, true, "In-In verification");
                                                lastEvaluatedStatus = "In-In verification";
                                            }
                                        } else if (geofence.getType().matches(KLGeofence.Type.OUT)) {
                                            if (geofence.getTrigger() == 0) {
                                                needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnDefaultVerification);
                                                long outCounter = Math.max(now - geofence.getInCounterDate().getTime(), 0);
                                                long maxOutCounter = TimeUtils.toMillis(geofence.getInVerificationTimeInSeconds(context));
                                                requestIn = Math.min(maxOutCounter, (geofence.getInVerificationCounter(context) * maxOutCounter) - outCounter);
                                                result.setWifiAndGpsRemain(prefs, true, "In-Out verification");
                                                lastEvaluatedStatus = "In-Out verification";
                                            }
                                        }
                                    }
                                    break;

                                // Near the boundary on the inside. While isIntermediateBelowLimit
                                // holds, it asks for a check after one full in-verification period
                                // and turns on WiFi, GPS and idle avoidance to sharpen the fix.
                                case INTERMEDIATE_IN:
                                    if (geofence.getType().matches(KLGeofence.Type.IN)) {
                                        if (geofence.getTrigger() != 0) {
                                            if (geofence.isIntermediateBelowLimit(context)) {
                                                needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnTriggerIntermediate);
                                                requestIn = TimeUtils.toMillis(geofence.getInVerificationTimeInSeconds(context));
                                                result.setAvoidIdle(prefs, true, "In-In Intermediate");
                                                result.setOpenWifi(prefs, true, "In-In Intermediate");
                                                result.setOpenGps(prefs, true, "In-In Intermediate");
                                                lastEvaluatedStatus = "In-In Intermediate";
                                            }
                                        }
                                    } else if (geofence.getType().matches(KLGeofence.Type.OUT)) {
                                        if (geofence.getTrigger() == 0) {
                                            if (geofence.isIntermediateBelowLimit(context)) {
                                                needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnDefaultIntermediate);
                                                requestIn = TimeUtils.toMillis(geofence.getInVerificationTimeInSeconds(context));
                                                result.setAvoidIdle(prefs, true, "In-Out Intermediate");
                                                result.setOpenWifi(prefs, true, "In-Out Intermediate");
                                                result.setOpenGps(prefs, true, "In-Out Intermediate");
                                                lastEvaluatedStatus = "In-Out Intermediate";
                                            }
                                        }
                                    }
                                    break;

                                // Near the boundary on the outside. Same handling as the inside
                                // case, but with the out-verification period, and the trigger
                                // conditions swapped between IN and OUT types.
                                case INTERMEDIATE_OUT:
                                    if (geofence.getType().matches(KLGeofence.Type.IN)) {
                                        if (geofence.getTrigger() == 0) {
                                            if (geofence.isIntermediateBelowLimit(context)) {
                                                needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnDefaultIntermediate);
                                                requestIn = TimeUtils.toMillis(geofence.getOutVerificationTimeInSeconds(context));
                                                result.setAvoidIdle(prefs, true, "Out-In Intermediate");
                                                result.setOpenWifi(prefs, true, "Out-In Intermediate");
                                                result.setOpenGps(prefs, true, "Out-In Intermediate");
                                                lastEvaluatedStatus = "Out-In Intermediate";
                                            }
                                        }
                                    } else if (geofence.getType().matches(KLGeofence.Type.OUT)) {
                                        if (geofence.getTrigger() != 0) {
                                            if (geofence.isIntermediateBelowLimit(context)) {
                                                needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnTriggerIntermediate);
                                                requestIn = TimeUtils.toMillis(geofence.getOutVerificationTimeInSeconds(context));
                                                result.setAvoidIdle(prefs, true, "Out-Out Intermediate");
                                                result.setOpenWifi(prefs, true, "Out-Out Intermediate");
                                                result.setOpenGps(prefs, true, "Out-Out Intermediate");
                                                lastEvaluatedStatus = "Out-Out Intermediate";
                                            }
                                        }
                                    }
                                    break;

                                // Outside the geofence. This mirrors the IN case: an OUT geofence
                                // whose trigger is consumed is reported as exited, and an IN
                                // geofence becomes armed.
                                case OUT:
                                    // move to armed
                                    if (geofence.tryEnterOut(context, now, 1000 * 15)) {
                                        if (geofence.getType().matches(KLGeofence.Type.IN)) {
                                            if (geofence.applyDefaultTrigger()) inArmGeofences.add(geofence);
                                        } else if (geofence.getType().matches(KLGeofence.Type.OUT)) {
                                            if (geofence.consumeTrigger()) {
                                                outGeofence.add(geofence);
                                                if (geofence.getTrigger() != 0) {
                                                    needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnTriggerVerification);
                                                    result.setWifiAndGpsRemain(prefs, true, "Out after jump");
                                                    lastEvaluatedStatus = "Out after jump";
                                                }
                                            }
                                        }
                                    } else {
                                        // next verification time
                                        if (geofence.getType().matches(KLGeofence.Type.IN)) {
                                            if (geofence.getTrigger() == 0) {
                                                needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnDefaultVerification);
                                                long inCounter = Math.max(now - geofence.getOutCounterDate().getTime(), 0);
                                                long maxInCounter = TimeUtils.toMillis(geofence.getOutVerificationTimeInSeconds(context));
                                                requestIn = Math.min(maxInCounter, (geofence.getOutVerificationCounter(context) * maxInCounter) - inCounter);
                                                result.setWifiAndGpsRemain(prefs, true, "Out-In verification");
                                                lastEvaluatedStatus = "Out-In verification";
                                            }
                                        } else if (geofence.getType().matches(KLGeofence.Type.OUT)) {
                                            if (geofence.getTrigger() != 0) {
                                                needToRequestLocation = prefs.readFlag(KLConstants.requestLocationOnTriggerVerification);
                                                long outCounter = Math.max(now - geofence.getOutCounterDate().getTime(), 0);
                                                long maxOutCounter = TimeUtils.toMillis(geofence.getOutVerificationTimeInSeconds(context));
                                                requestIn = Math.min(maxOutCounter, (geofence.getOutVerificationCounter(context) * maxOutCounter) - outCounter);
                                                result.setWifiAndGpsRemain(prefs, true, "Out-Out verification");
                                                lastEvaluatedStatus = "Out-Out verification";
                                            }
                                        }
                                    }
                                    break;

                                // NONE and NOT_ACTIVE ask for nothing and leave requestIn at -1.
                                case NONE:
                                    // not in a geofence
                                    needToRequestLocation = false;
                                    break;

                                case NOT_ACTIVE:
                                    // geofence not active
                                    needToRequestLocation = false;
                                    break;
                            }

                            if (requestIn > 0) {
                                // Across all geofences the shortest positive follow-up time wins,
                                // so the earliest check needed decides when the next result is
                                // wanted.
                                result.setResultWaitingTime(Math.min(requestIn, result.getResultWaitingTime()));
                            }
                            // The comparison also holds for -1, so the after-jump branches, which
                            // set needToRequestLocation but no time, mark a critical area whenever
                            // their flag is set.
                            if (needToRequestLocation && requestIn < criticalIntervalInMillis) {
                                result.setCriticalArea(prefs, true, lastEvaluatedStatus);
                            }
                        }

                        // Saved after the loop and before any callback, so whatever state the
                        // calls above changed on each geofence is stored even if a listener fails.
                        prefs.saveGeofences(geofences);

                        // handle geofence actions
                        if (inGeofence.size() > 0) CallbackNotifier.notifyGeofenceIn(context, inGeofence);
                        if (outGeofence.size() > 0) CallbackNotifier.notifyGeofenceOut(context, outGeofence);

                        // Armed notifications also depend on the notifyArmedGeofences preference;
                        // in and out notifications do not.
                        if (inArmGeofences.size() > 0 && prefs.readFlag(KLConstants.notifyArmedGeofences))
                            CallbackNotifier.notifyGeofenceInArm(context, inArmGeofences);
                        if (outArmGeofences.size() > 0 && prefs.readFlag(KLConstants.notifyArmedGeofences))
                            CallbackNotifier.notifyGeofenceOutArm(context, outArmGeofences);
                    }
                } else {
                    // A missing location counts as a problem only when the request itself is
                    // enabled.
                    if (snapshot.getRequest().isEnabled())
                        result.setProblem(prefs, true, "Location not found");
                }
            }
        } catch (Exception pe) {
            // Errors are logged and swallowed, and the result built so far is still returned;
            // Throwable also catches Errors that are not Exceptions.
            LocateHelper.logError(context, "471", pe);
        } catch (Throwable t) {
            LocateHelper.logError(context, "316", t);
        }
        return result;
    }

    /**
     * Feature type given to the IterationParams built in createReport.
     */
    public IterationParams.FeatureType getType() {
        return IterationParams.FeatureType.GEOFENCE;
    }


    @Override
    public ExpiringValue<TriStateOption> getFeatureKey() {
        // Preference key through which BaseFeature reads and writes the enabled state of this
        // feature.
        return KLConstants.geofenceFeatureKey;
    }
}
