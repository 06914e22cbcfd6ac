/*
 * Builds a JSON POST to the notification-token endpoint. The GcmRegistration id becomes the
 * DeviceInfo token and the app version comes from LorviNix.instance. Both the registration and the
 * filled payload stay reachable through public final fields after construction, and the reply
 * parses as ApiResult.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.ApiResult;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.storage.model.GcmRegistration;
import ro.lorvinix.app.storage.request.DeviceInfo;

@Singleton
@Endpoint(value = "application/json")
@ResponseParser(value = ApiResult.class)
@Transactional
public final class NotificationTokenRequest extends HttpPost {

	public final GcmRegistration user;
	/**
	 * The field initializer runs before the constructor body, so payload already exists when the
	 * constructor starts filling it.
	 */
	public final DeviceInfo payload = new DeviceInfo();

	/**
	 * The private constructor is declared before the public one that delegates to it; the order
	 * does not affect behavior.
	 */
	private NotificationTokenRequest(String url, GcmRegistration user) {
		this.user = user;
		super.setURI(URI.create(url));
		// user must not be null, and LorviNix.instance must be set. Otherwise a NullPointerException
		// is thrown before any entity exists.
		payload.token = user.id;
		payload.appVersion = LorviNix.instance.getAppVersion();
		// If encoding fails, the trace is printed and the request has no entity, although payload
		// still holds the token and version.
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public NotificationTokenRequest(GcmRegistration user) {
		this(AppConstants.ApiEndpoint.NOTIFICATION_TOKEN.toString(), user);
	}

}
