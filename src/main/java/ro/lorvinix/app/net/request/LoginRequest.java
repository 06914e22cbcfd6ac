/*
 * Logs in with email and password by posting them as a JSON body to the login endpoint, and parses
 * the reply as AppConfigResponse.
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

@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( AppConfigResponse.class )
public final class LoginRequest extends HttpPost
{

	public LoginRequest( final String email, final String password )
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_LOGIN.toString(), email, password );
	}

	private LoginRequest( final String apiEndpoint, final String email, final String password )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final ro.lorvinix.app.storage.request.LoginRequest body = new ro.lorvinix.app.storage.request.LoginRequest();
		body.email = email;
		body.password = password;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// If serialization or the entity fails, the trace is printed and the POST is sent with
			// no credentials in its body.
			e.printStackTrace();
		}
	}

}
