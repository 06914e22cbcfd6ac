/*
 * Builds a JSON PUT that addresses one notification by id in the path and sends its new status and
 * timestamp as a StatusResponse body.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.storage.request.StatusResponse;

@Singleton
@Endpoint(value = "application/json")
@Transactional
public final class NotificationStatusRequest extends HttpPut {

	public NotificationStatusRequest(String id, long timestamp, String status) {
		this(AppConstants.ApiEndpoint.NOTIFICATION_STATUS.toString(), id, timestamp, status);
	}

	private NotificationStatusRequest(String url, String id, long timestamp, String status) {
		// The id is appended after a slash, so id "n7" gives NOTIFICATION_STATUS + "/n7".
		// Characters that are not legal in a URI make URI.create throw.
		super.setURI(URI.create(url + "/" + id));
		// setup entity
		final StatusResponse payload = new StatusResponse();
		// The id is not repeated in the body; only timestamp and status are serialized.
		payload.timestamp = timestamp;
		payload.status = status;
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
