/*
 * Builds a JSON PUT to the phone endpoint carrying a validation code in a CodeRequest body. The
 * reply parses as PhoneResponse, whose phone field holds a PhoneState.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.PhoneResponse;
import ro.lorvinix.app.storage.request.CodeRequest;

@Endpoint(value = "application/json")
@ResponseParser(value = PhoneResponse.class)
@Transactional
public final class PhoneValidationRequest extends HttpPut {

	public PhoneValidationRequest(String code) {
		this(AppConstants.ApiEndpoint.PHONE.toString(), code);
	}

	/**
	 * The code travels only in the body, under validationCode; the URL is the bare PHONE endpoint.
	 */
	private PhoneValidationRequest(String url, String code) {
		super.setURI(URI.create(url));
		final CodeRequest payload = new CodeRequest();
		payload.validationCode = code;
		// An encoding failure is printed and leaves the PUT without a body.
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
