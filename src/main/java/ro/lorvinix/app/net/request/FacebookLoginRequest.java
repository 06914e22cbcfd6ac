/*
 * Logs in with a Facebook token by posting it as a JSON AuthToken body to the Facebook-login
 * endpoint, and parses the reply as AppConfigResponse, the same type LoginRequest uses.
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
import ro.lorvinix.app.net.response.AppConfigResponse;
import ro.lorvinix.app.storage.request.AuthToken;

@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( AppConfigResponse.class )
public final class FacebookLoginRequest extends HttpPost
{

	public FacebookLoginRequest( final String token )
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_LOGIN_WITH_FACEBOOK.toString(), token );
	}

	private FacebookLoginRequest( final String apiEndpoint, final String token )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final AuthToken body = new AuthToken();
		// By default Gson omits null fields, so a null token sends "{}" with no token field.
		body.token = token;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// If serialization or the entity fails, the trace is printed and the POST has no body.
			e.printStackTrace();
		}
	}

}
