/*
 * Builds a JSON POST to a URL given by the caller, sending the id collection as the ids field of a
 * ViewedIdsRequest; no response parser is declared.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;
import java.util.Collection;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.storage.request.ViewedIdsRequest;

@Singleton
@Endpoint(value = "application/json")
@Transactional
public final class IdsRequest extends HttpPost {

	/**
	 * url must be a valid URI string, because URI.create otherwise throws
	 * IllegalArgumentException. An empty collection serializes as an empty JSON array.
	 */
	public IdsRequest(String url, Collection<String> ids) {
		final ViewedIdsRequest payload = new ViewedIdsRequest();
		payload.ids = ids;
		super.setURI(URI.create(url));
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
