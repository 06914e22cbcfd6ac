/*
 * Builds a JSON POST to the link-with-Facebook endpoint; its TokenTimestampRequest body pairs the
 * token with the current time.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.storage.request.TokenTimestampRequest;

@Singleton
@Endpoint(value = "application/json")
@Transactional
public final class LinkFacebookRequest extends HttpPost {

	public LinkFacebookRequest(String token) {
		this(AppConstants.ApiEndpoint.LINK_WITH_FACEBOOK.toString(), token);
	}

	private LinkFacebookRequest(String url, String token) {
		super.setURI(URI.create(url));
		final TokenTimestampRequest payload = new TokenTimestampRequest();
		payload.token = token;
		// ts is wall-clock milliseconds since the epoch, taken when this object is built rather
		// than when it is sent, so a request sent later carries the earlier time.
		payload.ts = System.currentTimeMillis();
		// A serialization failure is only printed and leaves the POST without a body.
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
