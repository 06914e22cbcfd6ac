/*
 * Builds a JSON POST to the Facebook endpoint with type, id and token in a PushRegistration body.
 * The reply is parsed as OfferPointsResponse, which has the same fields as PointsBaseResponse.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.OfferPointsResponse;
import ro.lorvinix.app.storage.request.PushRegistration;

@Singleton
@Endpoint(value = "application/json")
@ResponseParser(value = OfferPointsResponse.class)
@Transactional
public final class FacebookLoginRequest2 extends HttpPost {

	/**
	 * Callers pass type, id and token in that order; the public constructor then puts the endpoint
	 * URL in front of them for the private one.
	 */
	public FacebookLoginRequest2(String type, String id, String token) {
		this(AppConstants.ApiEndpoint.FACEBOOK.toString(), type, id, token);
	}

	private FacebookLoginRequest2(String url, String type, String id, String token) {
		super.setURI(URI.create(url));
		// setup entity
		final PushRegistration payload = new PushRegistration();
		payload.id = id;
		payload.type = type;
		payload.token = token;
		// Exceptions from Gson or StringEntity are printed and swallowed, so the request is
		// returned with no entity.
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
