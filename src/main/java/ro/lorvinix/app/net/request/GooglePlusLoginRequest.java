/*
 * Builds a JSON POST to the Google Plus endpoint with an ActionRequest body holding the given
 * action and id. The reply maps to RewardPointsResponse, which adds nothing to points, pLogo and
 * hasPoints.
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
import ro.lorvinix.app.net.response.RewardPointsResponse;
import ro.lorvinix.app.storage.request.ActionRequest;

@Singleton
@Endpoint(value = "application/json")
@ResponseParser(value = RewardPointsResponse.class)
@Transactional
public final class GooglePlusLoginRequest extends HttpPost {

	/**
	 * Action comes first and id second; swapping them would send each value under the other's JSON
	 * key.
	 */
	public GooglePlusLoginRequest(String action, String id) {
		this(AppConstants.ApiEndpoint.GPLUS.toString(), action, id);
	}

	/**
	 * The URI is set before the body, so if serialization fails below, the request still targets
	 * GPLUS but has no entity.
	 */
	private GooglePlusLoginRequest(String url, String action, String id) {
		super.setURI(URI.create(url));
		// setup entity
		final ActionRequest payload = new ActionRequest();
		payload.id = id;
		payload.action = action;
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
