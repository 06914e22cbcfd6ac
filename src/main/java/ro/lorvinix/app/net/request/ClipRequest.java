/*
 * Builds a JSON POST to the clip endpoint. The id is appended to the path and is also sent in the
 * body as an IdRequest serialized by Gson in UTF-8, and the reply is meant to be parsed as
 * CampaignDetailResponse.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.model.CampaignDetailResponse;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.storage.request.IdRequest;

@Singleton
@Stateless
@Endpoint(value = "application/json")
@ResponseParser(value = CampaignDetailResponse.class)
@Transactional
public final class ClipRequest extends HttpPost {

	public ClipRequest(String id) {
		this(AppConstants.ApiEndpoint.CLIP.toString() + "/" + id, id);
	}

	/**
	 * The public constructor passes the finished URL, so id "42" targets CLIP + "/42" and the body
	 * carries that same id.
	 */
	private ClipRequest(String url, String id) {
		super.setURI(URI.create(url));
		final IdRequest idRequest = new IdRequest();
		idRequest.id = id;
		// If serialization or entity creation throws, the stack trace is printed and the request
		// keeps its URI but has no body.
		try {
			final String json = new Gson().toJson(idRequest);
			final StringEntity entity = new StringEntity(json, "utf-8");
			super.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
