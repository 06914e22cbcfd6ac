/*
 * Holds the server endpoints and fixed strings. Each endpoint is built by string concatenation
 * when the class first loads, so the system properties must be set before that moment; setting
 * them later changes nothing. API calls sit under "api/" and web pages sit under "web/" on the
 * same base.
 */
package ro.lorvinix.app;

/**
 * Server addresses and fixed values. Every address is an absolute URL on one base, read from the
 * system property "lorvinix.server" (default: this machine on the port in "lorvinix.port").
 */
public final class AppConstants {

	/**
	 * Integer.getInteger falls back to 8090 when "lorvinix.port" is missing or is not an integer.
	 * A base given through "lorvinix.server" needs a trailing "/", because paths are appended to
	 * it directly.
	 */
	public static final String SERVER = System.getProperty("lorvinix.server",
			"http://127.0.0.1:" + Integer.getInteger("lorvinix.port", 8090) + "/");

	/**
	 * Derived once from SERVER. Every endpoint below is built from one of these two prefixes.
	 */
	private static final String API = SERVER + "api/";
	private static final String WEB = SERVER + "web/";

	/**
	 * NeoReader licence key. No key is shipped, so the licence check stays refused.
	 */
	public static byte[] keyBytes = new byte[0];

	public static final class ApiEndpoint {
		public static final String ACCOUNT_FAVORITES = API + "account/favorites";
		public static final String ACCOUNT_INFO = API + "account/info";
		public static final String ACCOUNT_LOGIN = API + "account/login";
		public static final String ACCOUNT_LOGIN_WITH_FACEBOOK = API + "account/login/facebook";
		public static final String ACCOUNT_LOGOUT = API + "account/logout";
		public static final String ACCOUNT_MESSAGES = API + "account/messages";
		public static final String ACCOUNT_NOTIFICATIONS = API + "account/notifications";
		public static final String ACCOUNT_REGISTER = API + "account/register";
		public static final String ACCOUNT_UPLOAD_PHOTO = API + "account/photo";
		public static final String ACCOUNT_VIEWED_CAMPAIGNS = API + "account/viewed";
		public static final String LINK_WITH_FACEBOOK = API + "account/facebook";
		public static final String CAMPAIGN = API + "campaign";
		public static final String CLIP = API + "clip";
		public static final String FLAG = API + "flag";
		public static final String FACEBOOK = API + "social/facebook";
		public static final String TWITTER = API + "social/twitter";
		public static final String GPLUS = API + "social/gplus";
		public static final String REWARD = API + "reward";
		public static final String QR = API + "qr";
		public static final String PAY = API + "pay";
		public static final String PIN_SUBMIT = API + "pin/submit";
		public static final String PIN_CHANGE = API + "pin/change";
		public static final String CTB = API + "ctb";
		public static final String PHONE = API + "phone";
		public static final String NOTIFICATION_TOKEN = API + "notification/token";
		public static final String NOTIFICATION_STATUS = API + "notification/status";
		public static final String GEO_ENTER = API + "geo/enter";
		public static final String GEO_EXIT = API + "geo/exit";

		/**
		 * These five are pages under the web prefix, even though they sit in ApiEndpoint.
		 */
		public static final String BROWSE = WEB + "browse";
		public static final String NEWS = WEB + "news";
		public static final String PRIVACY = WEB + "privacy";
		public static final String TOS_APP = WEB + "tos";
		public static final String TOS_CTB = WEB + "tos-ctb";
	}

	/**
	 * Holds one more web page, built on the same web prefix.
	 */
	public static final class Urls {
		public static final String TOS_PHONE = WEB + "tos-phone";
	}

	/**
	 * Push notification states reported to NOTIFICATION_STATUS.
	 */
	public static final class NotificationEvent {
		/**
		 * Sent as these lowercase strings.
		 */
		public static final String RECEIVED = "received";
		public static final String DISMISSED = "dismissed";
		public static final String OPENED = "opened";
	}
}
