/*
 * Builds a JSON POST to the CTB endpoint with the phone number in a PhoneRequest body, and the
 * reply parses as PaymentResponse. Of the request classes here, only this one and
 * PhoneValidationRequest lack the Singleton annotation.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.PaymentResponse;
import ro.lorvinix.app.storage.request.PhoneRequest;

@Endpoint(value = "application/json")
@ResponseParser(value = PaymentResponse.class)
@Transactional
public final class PhoneNumberRequest extends HttpPost {

	public PhoneNumberRequest(String number) {
		this(AppConstants.ApiEndpoint.CTB.toString(), number);
	}

	private PhoneNumberRequest(String url, String number) {
		super.setURI(URI.create(url));
		// setup entity
		final PhoneRequest payload = new PhoneRequest();
		// The number is passed through unchanged; it is neither formatted nor validated before
		// serialization.
		payload.phoneNumber = number;
		// Encoding errors are printed only, leaving the POST without an entity.
		try {
			final String json = new Gson().toJson(payload);
			super.setEntity(new StringEntity(json, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
