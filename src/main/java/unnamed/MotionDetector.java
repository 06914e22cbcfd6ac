/*
 * Turns each motion count sample into one walking verdict and smooths it over the last three
 * verdicts, kept in a ring buffer. detectMotion classifies the sample against pref thresholds and
 * stores the verdict at pointer. buildMotionMap then counts the WALKING entries in the buffer and
 * maps their share to a walking MotionState. Each instance keeps its own history.
 */
package unnamed;

import android.content.Context;

import com.kl.kitlocate.interfaces.KLMotionDetection;
import com.kl.kitlocate.shared.KLConstants;

import java.util.HashMap;

public class MotionDetector {

	private static final String TAG = MotionDetector.class.getSimpleName() + ": ";

	enum MotionActivity {
		STILL,
		WALKING,
		UNKNOWN
	}

	private static int DEF_VALUE_SMA_LENGTH = 200;
	private int pointer = 0;
	private int smaLength = 3;

	private MotionActivity[] prevMotionActivityValues = new MotionActivity[smaLength];

	/**
	 * Synchronized so that the buffer write and the pointer step happen together for each sample.
	 */
	public synchronized HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> detectMotion(final Context context, final PrefsStore prefs,
			final MotionSensorDetector.MotionCounts c) {

		final int count = prefs.getInt(KLConstants.walkingMinCount);
		final float activityCoef = prefs.getFloat(KLConstants.walkingMinShare);
		final boolean includeStill = prefs.isFlagOn(KLConstants.walkingIncludesStill);
		int walkingVal = c.getWalking();
		final int stillVal = c.getStationary();
		final int total = walkingVal + stillVal + c.getCar();
		float walkingCoef = TimeUtils.percentOf(walkingVal, total);
		final float stillCoef = TimeUtils.percentOf(stillVal, total);
		if (includeStill) {
			// Stationary samples count as walking in both the count and the share. With walking 3,
			// still 4 and a minimum count of 5, the sample is STILL without this flag; with it, 7
			// passes the count test.
			walkingCoef += stillCoef;
			walkingVal += stillVal;
		}

		MotionActivity result;

		// The count test comes first: too few samples give STILL whatever the share, while enough
		// samples with too small a share give UNKNOWN.
		if (walkingVal > count) {
			if (walkingCoef > activityCoef) {
				
				result = MotionActivity.WALKING;
			} else {
				result = MotionActivity.UNKNOWN;
			}
		} else {
			result = MotionActivity.STILL;
		}

		// pointer cycles 0, 1, 2, 0, overwriting the oldest verdict; slots not yet filled stay
		// null and count as not walking.
		prevMotionActivityValues[pointer] = result;
		pointer = (pointer + 1) % smaLength;

		return buildMotionMap(prefs);
	}

	private HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> buildMotionMap(final PrefsStore prefs) {

		int walkingCount = 0;
		// Check how many are active in last iterations
		for (final MotionActivity a : prevMotionActivityValues) {
			if (a == MotionActivity.WALKING) {
				walkingCount++;
			}
		}

		// Find the "SMA" for this feature
		final HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> result = new HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState>();
		final int percent = TimeUtils.percentOf(walkingCount, prevMotionActivityValues.length);
		KLMotionDetection.MotionState walkingMotionState = KLMotionDetection.MotionState.NOT_ACTIVE;
		// No walking in the window always gives NOT_ACTIVE. Otherwise, a percent above
		// walkingActivePercent is ACTIVE and above walkingSuspectPercent is SUSPECT_ACTIVE.
		if (percent > 0) {
			if (percent > prefs.getInt(KLConstants.walkingActivePercent)) {
				walkingMotionState = KLMotionDetection.MotionState.ACTIVE;
			} else if (percent > prefs.getInt(KLConstants.walkingSuspectPercent)) {
				walkingMotionState = KLMotionDetection.MotionState.SUSPECT_ACTIVE;
				
			}
		}
		// The map always holds exactly one entry, WALKING.
		result.put(KLMotionDetection.MotionFeature.WALKING, walkingMotionState);
		return result;
	}
}
