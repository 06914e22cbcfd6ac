/*
 * Registers an account by copying six fields of a UserProfile into a JSON RegistrationRequest body
 * and posting it to the register endpoint. The reply is parsed as SessionConfigResponse.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.SessionConfigResponse;
import ro.lorvinix.app.model.UserProfile;

@Transactional
@Stateless
@Endpoint( value = "application/json" )
@ResponseParser( SessionConfigResponse.class )
public final class RegisterRequest extends HttpPost
{

	public RegisterRequest( final UserProfile profile )
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_REGISTER.toString(), profile );
	}

	private RegisterRequest( final String apiEndpoint, final UserProfile profile )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final ro.lorvinix.app.storage.request.RegistrationRequest body = new ro.lorvinix.app.storage.request.RegistrationRequest();
		// The profile must not be null, or these reads throw NullPointerException. Only email,
		// password, first and last name, dob and sex are copied, and by default Gson omits
		// whichever of them are null.
		body.email = profile.email;
		body.password = profile.password;
		body.firstName = profile.firstName;
		body.lastName = profile.lastName;
		body.dob = profile.dob;
		body.sex = profile.sex;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// If serialization or the entity fails, the trace is printed and the registration POST
			// has no body.
			e.printStackTrace();
		}
	}

}
