/*
 * Builds a JSON POST to the flag endpoint. Its body is a CommentRequest with the offer id and
 * comment index, serialized with Gson in UTF-8, and the reply is parsed as ApiResult.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.ApiResult;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.storage.request.CommentRequest;

@Singleton
@Endpoint(value = "application/json")
@ResponseParser(value = ApiResult.class)
@Transactional
public final class CommentFlagRequest extends HttpPost {

	/**
	 * Both values are strings, including the comment index, and they reach the server under
	 * commentIndex and offerId.
	 */
	public CommentFlagRequest(String offerId, String commentIndex) {
		this(AppConstants.ApiEndpoint.FLAG.toString(), offerId, commentIndex);
	}

	/**
	 * Unlike ClipRequest, neither value goes into the URL; the bare FLAG endpoint is used.
	 */
	private CommentFlagRequest(String url, String offerId, String commentIndex) {
		super.setURI(URI.create(url));
		CommentRequest payload = new CommentRequest();
		payload.commentIndex = commentIndex;
		payload.offerId = offerId;
		// An encoding failure is only printed, which leaves the POST without an entity.
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
