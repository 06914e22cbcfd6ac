/*
 * Chooses one location from a list of candidate fixes for LocationController and reports whether
 * the choice counts as found. selectLocation sorts the candidates newest first and splits them
 * into a leading group also present in the second list and the rest. Inside each group it keeps
 * one best fix that passes a provider-diversity check and one that fails it. Failing fixes close
 * to the reference location are set aside and used only when the normal picks come up empty. The
 * winner follows a fixed priority and raises error flags when it is not the preferred kind, and
 * the trigger then decides from preference switches whether a flagged winner is dropped or counted
 * as found.
 */
package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocationSelector {
    private static String logTag = LocationSelector.class.getSimpleName() + ": ";

    //region Constructor
    public LocationSelector() {
    }
    //endregion Constructor

    //region Methods
    private String describeAccuracy(Context context, KLLocationValue first_location, KLLocationValue second_location) {
        // Yields "0" when the second location is missing; otherwise yields its accuracy, a comma,
        // and its distance to the first location, with "null" in place of the distance when the
        // first is missing.
        if (KLLocationValue.isLocationFound(second_location)) {
            return second_location.getAccuracyInMeters(context, false)
                    + ","
                    + ((KLLocationValue.isLocationFound(first_location)) ? String.valueOf(TimeUtils.distance(context, first_location, second_location, true, true)) : "null");
        } else {
            return "0";
        }
    }
    private void logAlert(Context context, PrefsStore prefs, KLLocationValue period_location, KLLocationValue global_second_location, KLLocationValue global_first_location, KLLocationValue use_second_location, KLLocationValue use_first_location, boolean different_network_provider, boolean different_lat_lng_deviation, boolean different_best_deviation, String quick_title) {
        // Reports only when the failure log is enabled and the specific or provider flag is set,
        // so the error flag alone never produces a report. The flags become a tag string such as
        // (ERR)(PRO), and each of the four candidates is described relative to the location passed
        // first.
        if (prefs.isEnabled(KLConstants.ITERATION_FAILURE_LOG) && (different_lat_lng_deviation || different_best_deviation)) {
            prefs.reportValues("ALERT_ITERATION_FAILURE",
                    new String[] {
                            quick_title,
                            (different_network_provider ? "(ERR)" : "")
                                    + (different_lat_lng_deviation ? "(SPE)" : "")
                                    + (different_best_deviation ? "(PRO)" : ""),
                            describeAccuracy(context, period_location, global_second_location),
                            describeAccuracy(context, period_location, global_first_location),
                            describeAccuracy(context, period_location, use_second_location),
                            describeAccuracy(context, period_location, use_first_location)
                    }, KLConstants.ITERATION_FAILURE_LOG);
        }
    }

    private KLLocationValue pickCandidate(Context context, KLLocationValue candidate, KLLocationValue compare, KLLocationValue period_location, float ignore_accuracy_ratio, float ignore_accuracy_meters, ArrayList<KLLocationValue> store_list) {
        // Without a found reference location this reduces to pickBetter.
        if (KLLocationValue.isLocationFound(period_location)) {
            // Locations close to the reference location are kept aside in the list
            if (compare.getAccuracyInMeters(context, true) > period_location.getAccuracyInMeters(context, true)) {
                if (!(TimeUtils.distanceRatio(context, period_location, compare) > ignore_accuracy_ratio)) {
                    store_list.add(compare);
                    return candidate;
                }
            } else {
                if (!(TimeUtils.distanceRatio(context, compare, period_location) > ignore_accuracy_ratio)) {
                    store_list.add(compare);
                    return candidate;
                }
            }
        }
        // Fixes that are far from the reference relative to their accuracy compete normally.
        return pickBetter(context, candidate, compare, ignore_accuracy_meters);
    }

    /**
     * With a 100 m limit, a current fix of 50 m accuracy loses to a 20 m fix lying 30 m away. It
     * stays if that fix lies 150 m away or is itself 50 m accurate, since the comparison is
     * strict. A null current value always yields the new fix.
     */
    private KLLocationValue pickBetter(Context context, KLLocationValue period_location, KLLocationValue compare, float ignore_meters) {
        // Keep the current one unless the new one is more accurate and close enough
        if ((period_location != null) && (!(compare.getAccuracyInMeters(context, false) < period_location.getAccuracyInMeters(context, false)) || !(TimeUtils.distance(context, period_location, compare, true, true) <= ignore_meters))) {
            return period_location;
        }
        else {
            return compare;
        }
    }

    /**
     * Picks from the set-aside fixes only when they agree with each other. If any pair is farther
     * apart than max_limit_deviation_meters, the whole list is rejected and null is returned, and
     * an empty list also yields null.
     */
    private KLLocationValue pickBestFromList(Context context, ArrayList<KLLocationValue> locations, KLLocationValue period_location, float max_limit_deviation_meters, boolean filter_manual, float hold_diff) {
        KLLocationValue selected_location = null;

        if (locations.size() > 0) {
            for (int index = 0; index < locations.size(); index++) {
                KLLocationValue location = locations.get(index);
                boolean confirmed = true;

                for (int index_2 = 0; index_2 < locations.size(); index_2++) {
                    KLLocationValue compare = locations.get(index_2);
                    if (index_2 != index) {
                        // Give up when any two locations of the list are too far apart.
                        float distance_meters = TimeUtils.maxDistance(context, location, compare, true, true);
                        if (distance_meters > max_limit_deviation_meters) {
                            return null;
                        }
                    }
                }

                // With filtering on and a found reference, a fix too far from the reference is
                // skipped instead of rejecting the whole list.
                if (confirmed && filter_manual && KLLocationValue.isLocationFound(period_location)) {
                    float distance_meters = TimeUtils.maxDistance(context, location, period_location, true, true);
                    if (distance_meters > max_limit_deviation_meters) {
                        confirmed = false;
                    }
                }

                // Later entries can only replace the current selection under the provider rules
                // below, so the result depends on list order.
                if (confirmed) {
                    if (selected_location != null) {
                        // A wifi selection is replaced by any non-wifi fix. It is also replaced by
                        // a wifi fix that is more accurate by more than hold_diff, or that is
                        // within that margin but received later.
                        if (selected_location.isProviderWifi()) {
                            if (location.isProviderWifi()) {
                                if (!(selected_location.getAccuracyInMeters(context, false) > location.getAccuracyInMeters(context, false) + hold_diff)) {
                                    // Replace with location only if it's newer
                                    if (!location.getReceivedTime().after(selected_location.getReceivedTime())) {
                                        confirmed = false;
                                    }
                                }
                            }
                        } else {
                            // A non-wifi selection is never replaced by a wifi location
                            if (location.isProviderWifi() || !(selected_location.getAccuracyInMeters(context, false) > location.getAccuracyInMeters(context, false) + hold_diff)) {
                                // A non-wifi fix must beat the selection by more than hold_diff:
                                // with hold_diff 5 and a selection at 30, a fix at 20 wins (30 >
                                // 25) but one at 27 does not (30 > 32 fails).
                                confirmed = false;
                            }
                        }
                    }
                    if (confirmed) {
                        selected_location = location;
                    }
                }
            }
        }
        return selected_location;
    }
    //endregion Methods

    //region LocationSelector
    public LocationResult selectLocation(Context context, PrefsStore prefs, KLLocationValue period_location, ArrayList<KLLocationValue> locations, ArrayList<KLLocationValue> locations_2, LocationTrigger trigger) {
        // An empty candidate list leaves the result with no location and found false.
        KLLocationValue use_location = null;

        LocationResult result = new LocationResult();

        if (locations.size() > 0) {
            boolean should_run_group_locations = prefs.isEnabled(KLConstants.GROUP_LOCATIONS_ENABLED);
            // With grouping off, enough_check stays 1 and every fix counts as matching. Nothing is
            // then set aside, so both fallback lists stay empty.
            int enough_check = 1;
            if (should_run_group_locations) {
                enough_check = prefs.getInt(KLConstants.REQUIRED_PROVIDER_COUNT);
            }

            // Newest first
            Collections.sort(locations, new Comparator() {
                public int compare(Object o1, Object o2) {
                    KLLocationValue kt1 = (KLLocationValue) o1;
                    KLLocationValue kt2 = (KLLocationValue) o2;
                    // Reverses received-time order so the newest fix comes first; the group split
                    // below depends on this order.
                    return kt1.getReceivedTime().compareTo(kt2.getReceivedTime()) * -1;
                }
            });

            // Fixes set aside by pickCandidate near the reference: store_list for the leading
            // group, store_list_2 for the rest.
            ArrayList<KLLocationValue> store_list = new ArrayList<>();
            ArrayList<KLLocationValue> store_list_2 = new ArrayList<>();

            // Inside holds the best fix that passed the provider check, and outside the best fix
            // that failed it, kept separately for each group.
            KLLocationValue best_location_inside_first = null;
            KLLocationValue best_location_outside_first = null;

            KLLocationValue best_location_inside_second = null;
            KLLocationValue best_location_outside_second = null;

            boolean filter_manual = prefs.isEnabled(KLConstants.FILTER_BY_REFERENCE_LOCATION);
            float correct_deviation_meters = prefs.getFloat(KLConstants.DEVIATION_METERS);
            float correct_list_deviation_meters = prefs.getFloat(KLConstants.LIST_DEVIATION_METERS);
            float correct_deviation_ratio = prefs.getFloat(KLConstants.DEVIATION_RATIO);
            float correct_list_hold_diff = prefs.getFloat(KLConstants.LIST_ACCURACY_MARGIN);

            System.currentTimeMillis();

            // These totals are summed over every fix's neighbourhood across the whole loop and are
            // used afterwards only to count how many provider kinds were seen at all.
            int gps_network_provider = 0;
            int wifi_network_provider = 0;
            int other_network_provider = 0;

            boolean in_first = true;
            for (KLLocationValue location : locations) {
                if (KLLocationValue.isLocationFound(location)) {
                    // Stays set only while the leading locations also appear in the second list
                    if (in_first) {
                        boolean on_second_list = false;
                        // Cleared at the first found fix with no same location in locations_2, and
                        // never re-checked after that. For sorted A, B, C with only A and B
                        // matched, A and B join the first group, while C and every later fix join
                        // the second.
                        in_first = false;
                        for (KLLocationValue location_2 : locations_2) {
                            if (KLLocationValue.isLocationFound(location_2)) {
                                if (location.isSameLocationAs(location_2)) {
                                    on_second_list = true;
                                    break;
                                }
                            }
                        }

                        if (on_second_list) {
                            in_first = true;
                        }
                    }

                    boolean network_provider_matches = true;
                    if (should_run_group_locations) {
                        int wifi_provider_count = 0;
                        int gps_provider_count = 0;
                        int other_provider_count = 0;
                        // Counts, by provider kind, each fix in the list lying within
                        // correct_deviation_meters of this one; the scan includes this fix itself.
                        for (KLLocationValue location_2 : locations) {
                            float selected_deviation_meters = TimeUtils.distance(context, location, location_2, true, true);
                            if (selected_deviation_meters < correct_deviation_meters) {
                                if (location_2.isProviderGPS()) {
                                    gps_network_provider++;
                                    gps_provider_count++;
                                }
                                else if (location_2.isProviderWifi()) {
                                    wifi_network_provider++;
                                    wifi_provider_count++;
                                }
                                else {
                                    other_network_provider++;
                                    other_provider_count++;
                                }
                            }
                        }
                        // A fix passes only if its neighbours cover at least enough_check distinct
                        // provider kinds: with enough_check 2, GPS plus wifi neighbours pass,
                        // while wifi-only neighbours fail.
                        if (enough_check > 1) {
                            int true_provider_count = 0;
                            if (wifi_provider_count > 0) true_provider_count++;
                            if (gps_provider_count > 0) true_provider_count++;
                            if (other_provider_count > 0) true_provider_count++;
                            if (true_provider_count < enough_check) {
                                network_provider_matches = false;
                            }
                        }
                    }
                    // Passing fixes compete through pickBetter; failing ones go through
                    // pickCandidate, which may set them aside instead of keeping them.
                    if (in_first) {
                        if (network_provider_matches) {
                            best_location_inside_first = pickBetter(context, best_location_inside_first, location, correct_deviation_meters);
                        } else {
                            best_location_outside_first = pickCandidate(context, best_location_outside_first, location, period_location, correct_deviation_ratio, correct_deviation_meters, store_list);
                        }
                    } else {
                        if (network_provider_matches) {
                            best_location_inside_second = pickBetter(context, best_location_inside_second, location, correct_deviation_meters);
                        } else {
                            best_location_outside_second = pickCandidate(context, best_location_outside_second, location, period_location, correct_deviation_ratio, correct_deviation_meters, store_list_2);
                        }
                    }
                }
            }

            // Fall back to the locations kept aside near the reference location
            if ((best_location_inside_second == null) && (best_location_outside_second == null)) {
                // The second group's set-aside fixes are tried only when that group produced
                // nothing, and the first group's only when all four picks are still empty.
                best_location_outside_second = pickBestFromList(context, store_list_2, period_location, correct_list_deviation_meters, filter_manual, correct_list_hold_diff);
            }

            if ((best_location_inside_second == null) && (best_location_outside_second == null) && (best_location_inside_first == null) && (best_location_outside_first == null)) {
                best_location_outside_first = pickBestFromList(context, store_list, period_location, correct_list_deviation_meters, filter_manual, correct_list_hold_diff);
            }

            // Number of provider kinds seen anywhere in the loop, from 0 to 3.
            int different_network_providers = 0;
            if (wifi_network_provider > 0) different_network_providers++;
            if (gps_network_provider > 0) different_network_providers++;
            if (other_network_provider > 0) different_network_providers++;
            boolean different_network_provider_threshold = false;
            boolean different_lat_lng_deviation = false;
            boolean different_best_deviation = false;
            // Priority runs inside_second, outside_second, inside_first, outside_first, and any
            // winner other than inside_second sets the error flag. An outside winner also sets the
            // provider flag when enough_check is at most the kinds seen (2 <= 2 sets it). An
            // outside_second winner sets the specific flag when an inside_first fix also exists.
            if (best_location_inside_second == null) {
                if (best_location_outside_second == null) {
                    if (best_location_inside_first == null) {
                        if (best_location_outside_first != null) {
                            different_best_deviation = (enough_check <= different_network_providers);
                        }
                        use_location = best_location_outside_first;
                    } else {
                        use_location = best_location_inside_first;
                    }
                } else {
                    different_best_deviation = (enough_check <= different_network_providers);
                    if (best_location_inside_first != null) {
                        different_lat_lng_deviation = true;
                    }
                    use_location = best_location_outside_second;
                }
                if (use_location != null) {
                    different_network_provider_threshold = true;
                }
            } else {
                use_location = best_location_inside_second;
            }

            boolean return_value = false;

            switch (trigger) {
                // Accelerometer results are never counted as found, and a flagged winner is also
                // dropped unless ALLOW_ERROR_ACCELEROMETER is enabled.
                case ACCELEROMETER:
                    return_value = false;
                    if (different_network_provider_threshold && !prefs.isEnabled(KLConstants.ALLOW_ERROR_ACCELEROMETER)) {
                        use_location = null;
                    }
                    break;

                // Flags are checked in the order error, specific, provider, and the first one not
                // allowed drops the location. Only an unflagged or fully allowed winner is logged
                // and counted as found.
                case LOCATION_QUICK:
                    if (use_location != null) {
                        if (different_network_provider_threshold && !prefs.isEnabled(KLConstants.ALLOW_ERROR_QUICK)) {
                            use_location = null;
                        } else if (different_lat_lng_deviation && !prefs.isEnabled(KLConstants.ALLOW_SPECIFIC_ERROR_QUICK)) {
                            use_location = null;
                        } else if (different_best_deviation && !prefs.isEnabled(KLConstants.ALLOW_PROVIDER_ERROR_QUICK)) {
                            use_location = null;
                        } else {
                            logAlert(context, prefs, use_location, best_location_inside_second, best_location_outside_second, best_location_inside_first, best_location_outside_first, different_network_provider_threshold, different_lat_lng_deviation, different_best_deviation, "Quick");
                            return_value = true;
                        }
                    }
                    break;

                // Applies the same checks as the quick case, but logAlert is called on every path
                // with a label naming the outcome. An empty selection keeps its null location with
                // found false.
                case LOCATION_INTERVAL: {
                    String show_text = "Empty";
                    boolean keep_location;
                    if (use_location != null) {
                        if (different_network_provider_threshold && !prefs.isEnabled(KLConstants.ALLOW_ERROR_INTERVAL)) {
                            show_text = "Error";
                            keep_location = false;
                            return_value = false;
                        } else if (different_lat_lng_deviation && !prefs.isEnabled(KLConstants.ALLOW_SPECIFIC_ERROR_INTERVAL)) {
                            show_text = "SpecificError";
                            keep_location = false;
                            return_value = false;
                        } else if (different_best_deviation && !prefs.isEnabled(KLConstants.ALLOW_PROVIDER_ERROR_INTERVAL)) {
                            show_text = "ProviderError";
                            keep_location = false;
                            return_value = false;
                        } else {
                            show_text = "Using";
                            keep_location = true;
                            return_value = true;
                        }
                    } else {
                        keep_location = true;
                        return_value = false;
                    }
                    logAlert(context, prefs, use_location, best_location_inside_second, best_location_outside_second, best_location_inside_first, best_location_outside_first, different_network_provider_threshold, different_lat_lng_deviation, different_best_deviation, show_text);
                    if (!keep_location) {
                        use_location = null;
                    }
                    break;
                }

                // The location is always kept; found is true only when no flag is raised and
                // ALLOW_REQUESTED_LOCATION is enabled.
                case REQUESTED_LOCATION:
                    return_value = !different_network_provider_threshold && !different_best_deviation && !different_lat_lng_deviation && prefs.isEnabled(KLConstants.ALLOW_REQUESTED_LOCATION);
                    break;

                default:
                    break;
            }

            result.setFound(return_value);
        } else {
            // An empty candidate list is reported only for the interval trigger.
            if (trigger == LocationTrigger.LOCATION_INTERVAL) {
                prefs.report("ALERT_ITERATION_FAILURE", "NO LOCATIONS", KLConstants.ITERATION_FAILURE_LOG);
            }
        }
        result.setLocation(use_location);
        return result;
    }
    //endregion LocationSelector
}
