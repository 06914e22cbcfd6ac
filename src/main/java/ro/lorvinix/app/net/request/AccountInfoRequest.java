/*
 * Builds a bodyless GET to the account-info endpoint and parses the reply as ProfileResponse; the
 * public constructor supplies the endpoint constant to the private one.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.ProfileResponse;

@Transactional
@ResponseParser( ProfileResponse.class )
public final class AccountInfoRequest extends HttpGet
{

	public AccountInfoRequest()
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_INFO.toString() );
	}

	private AccountInfoRequest( final String apiEndpoint )
	{
		// URI.create throws IllegalArgumentException if the endpoint string is not a valid URI.
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );
	}

}
