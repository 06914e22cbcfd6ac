/*
 * Parameters a package sends about itself so that one package can be picked as master: version,
 * scores, package name, a feature manager, and flags for the permissions and services it has. The
 * constructor fills these from prefs and from LocateHelper checks. isBetterThan then ranks two
 * candidates by feature flag, then version, then scores, then package name. compareVersions and
 * padVersion make dotted versions comparable as strings, and the chosen flag is set by whoever ran
 * the ranking.
 */
package unnamed;

import com.kl.kitlocate.services.KLAccelerometerService;
import com.kl.kitlocate.services.KLLocationService;
import com.kl.kitlocate.shared.KLConstants;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;

import java.util.regex.Pattern;

public class ExtraParameters extends ExtraBaseObject {

	private int clientScore, serverScore;
	private String packageName;

	private IterationParams featureManager;

	private String sdkVersion;
	/**
	 * Marks whether this candidate won the last ranking; only setChosen changes it.
	 */
	private boolean chosen = false;

	private boolean featureEnabled = false;

	private boolean hasCoarseLocation = false;
	private boolean hasFineLocation = false;

	private boolean featureFlag = false;

	private boolean hasChangeWifi = false;
	private boolean hasAccessWifi = false;

	private boolean hasNetworkState = false;

	private boolean hasWakeLock = false;
	private boolean hasLocationService = false;
	private boolean hasAccelerometer = false;
	private boolean hasBroadcastPermission = false;

	private boolean hasBootCompleted = false;

	/**
	 * Joins the request's thread through the base constructor, so this reply matches the request's
	 * origin.
	 */
	public ExtraParameters(final PrefsStore prefs, final ExtraBaseObject request) {
		super(prefs, request);
		this.featureManager = prefs.getParams(IterationParams.FeatureType.FEATURE_MANAGER);
		packageName = prefs.getString(KLConstants.settingStringListOne.setValue(null));
		// A fixed version string, not read from prefs; the version step of isBetterThan uses it
		// unless setSdkVersion replaces it.
		sdkVersion = "4.76";
		
		featureEnabled = prefs.getBoolean(KLConstants.settingSquelchSleeping);
		// Each has* flag is the result of a LocateHelper check on one permission or registered
		// service, given the pref key and label for that check.
		hasAccelerometer = LocateHelper.checkServiceRegistered(prefs.getContext(), KLAccelerometerService.class,
				KLConstants.permAccelerometerServiceState, "PER_ACCELEROMETER_SERVICE");
		hasCoarseLocation = LocateHelper.checkPermission(prefs.getContext(), "android.permission.ACCESS_COARSE_LOCATION",
				KLConstants.permCoarseLocationState, "ACCESS_COARSE_LOCATION");
		hasFineLocation = LocateHelper.checkPermission(prefs.getContext(), "android.permission.ACCESS_FINE_LOCATION",
				KLConstants.permFineLocationState, "ACCESS_FINE_LOCATION");

		hasChangeWifi = LocateHelper.checkPermission(prefs.getContext(), "android.permission.CHANGE_WIFI_STATE",
				KLConstants.permChangeWifiState, "CHANGE_WIFI_STATE");
		hasAccessWifi = LocateHelper.checkPermission(prefs.getContext(), "android.permission.ACCESS_WIFI_STATE",
				KLConstants.permWifiState, "ACCESS_WIFI_STATE");

		hasNetworkState = LocateHelper.checkPermission(prefs.getContext(),
				"android.permission.ACCESS_NETWORK_STATE", KLConstants.permNetworkState, "ACCESS_NETWORK_STATE");

		hasWakeLock = LocateHelper.checkPermission(prefs.getContext(), "android.permission.WAKE_LOCK",
				KLConstants.permWakeLockState, "WAKE_LOCK");
		hasLocationService = LocateHelper.checkServiceRegistered(prefs.getContext(), KLLocationService.class,
				KLConstants.permLocationServiceState, "PER_LOCATION_SERVICE");
		hasBroadcastPermission = LocateHelper.checkPermission(prefs.getContext(),
				KLBroadcastReceiverUtilities.getBroadcastPermissions(prefs.getContext()),
				KLConstants.permBroadcastState, ".kitlocate.BROADCAST");

		hasBootCompleted = LocateHelper.checkPermission(prefs.getContext(), "android.permission.RECEIVE_BOOT_COMPLETED",
				KLConstants.permBootCompletedState, "RECEIVE_BOOT_COMPLETED");

		featureFlag = prefs.getPolicy(KLConstants.settingPolicyNu).getBooleanValue();

	}

	public IterationParams getFeatureManager() {
		return this.featureManager;
	}

	public String getSdkVersion() {
		return this.sdkVersion;
	}

	public int getClientScore() {
		return this.clientScore;
	}

	public int getServerScore() {
		return this.serverScore;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setFeatureManager(final IterationParams featureManager) {
		this.featureManager = featureManager;
	}

	public void setSdkVersion(final String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setPackageName(final String packageName) {
		this.packageName = packageName;
	}

	public void setClientScore(final int clientScore) {
		this.clientScore = clientScore;
	}

	public void setServerScore(final int serverScore) {
		this.serverScore = serverScore;
	}

	public boolean isChosen() {
		return this.chosen;
	}

	public void setChosen(final boolean chosen) {
		this.chosen = chosen;
	}

	public boolean isFeatureEnabled() {
		return featureEnabled;
	}

	/**
	 * A candidate whose feature flag is off beats one whose flag is on, and never loses to it:
	 * this off and other on is better, this on and other off is not. With equal flags, a higher
	 * sdkVersion wins, then a higher score. When hasHigherScore is false, even if other scores
	 * higher, the greater packageName wins.
	 */
	public boolean isBetterThan(final ExtraParameters other)
	{
		boolean isBetter = false;

		if (!this.isFeatureEnabled() || other.isFeatureEnabled())
		{
			if (!this.isFeatureEnabled() && other.isFeatureEnabled())
			{
				isBetter = true;
			}
			else
			{
				final int compareVersion = compareVersions(this.sdkVersion, other.sdkVersion);
				if (compareVersion > 0)
				{
					isBetter = true;
				}
				else if (compareVersion == 0)
				{

					if (this.hasHigherScore(other))
					{
						isBetter = true;

					}
					else if (this.packageName.compareTo(other.packageName) > 0)
					{
						isBetter = true;

					}

				}
			}
		}
		return isBetter;
	}

	/**
	 * Server score decides first and client score only breaks a tie: server 5 with client 1 beats
	 * server 5 with client 0, but server 4 never beats server 5.
	 */
	private boolean hasHigherScore(final ExtraParameters other)
	{
		return (this.serverScore > other.serverScore
				|| (this.serverScore == other.serverScore && this.clientScore > other.clientScore));
	}

	/**
	 * Positive when str1 is later. normalizeVersion right-aligns each dot-separated part in a
	 * 4-wide field, so parts compare as numbers: "4.76" ranks above "4.8", and "4.10" above "4.9".
	 */
	private static int compareVersions(final String str1, final String str2) {
		final String s1 = normalizeVersion(str1);
		final String s2 = normalizeVersion(str2);
		return s1.compareTo(s2);
	}

	public static String normalizeVersion(final String version) {
		return padVersion(version, ".", 4);
	}

	/**
	 * The pattern is compiled LITERAL, so "." matches only a dot. Each part is right-aligned with
	 * spaces to maxWidth, so "4.76" becomes "   4  76". A part longer than maxWidth is kept whole,
	 * and split drops trailing empty parts.
	 */
	public static String padVersion(final String input, final String regex, final int maxWidth) {
		final String[] parts = Pattern.compile(regex, Pattern.LITERAL).split(input);
		final StringBuilder builder = new StringBuilder();
		for (String s : parts) {
			builder.append(String.format("%" + maxWidth + 's', s));
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return "ExtraParameters [params=" + this.featureManager + ", sdkVersion=" + this.sdkVersion + ", clientScore=" + this.clientScore +
				", serverScore=" + this.serverScore + ", packageName=" + this.packageName + ", getId()=" + this.getId() + ", getThreadBroadcastId()=" + this.getThreadBroadcastId() +
				", getThreadId()=" + this.getThreadId() + ", getBroadcastId()=" + this.getBroadcastId() + "]";
	}

}
