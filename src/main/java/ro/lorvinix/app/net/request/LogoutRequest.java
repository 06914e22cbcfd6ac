/*
 * Logs out with a bodyless GET to the logout endpoint; it declares no response parser.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Transactional;

@Transactional
public final class LogoutRequest extends HttpGet
{

	public LogoutRequest()
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_LOGOUT.toString() );
	}

	private LogoutRequest( final String apiEndpoint )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );
	}

}
