/*
 * Builds a GET request for a page of account messages; the URI is the account messages endpoint
 * plus skip and limit query parameters, and the annotations name MessagesResponse as its parser.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.response.MessagesResponse;

@Singleton
@Stateless
@ResponseParser(value = MessagesResponse.class)
public final class AccountMessagesRequest extends HttpGet {

	public AccountMessagesRequest(int offset) {
		this(AppConstants.ApiEndpoint.ACCOUNT_MESSAGES.toString(), offset);
	}

	private AccountMessagesRequest(String baseUrl, int offset) {
		// The query begins with "?", so baseUrl must not already carry a query string. For
		// example, offset 20 yields baseUrl + "?skip=20&limit=10000".
		String url = "";
		// append query
		url += ("?skip=" + offset);
		// add default items per page
		url += "&limit=10000";
		// set request URI
		super.setURI(URI.create(baseUrl + url));
	}

}
