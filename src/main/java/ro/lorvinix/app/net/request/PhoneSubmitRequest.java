/*
 * Submits a phone number by posting it as a JSON PhoneNumberRequest body to the phone endpoint,
 * and parses the reply as PhoneResponse, the same type PhoneDeleteRequest uses.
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
import ro.lorvinix.app.net.response.PhoneResponse;
import ro.lorvinix.app.storage.request.PhoneNumberRequest;

@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( PhoneResponse.class )
public final class PhoneSubmitRequest extends HttpPost
{

	public PhoneSubmitRequest( final String phoneNumber )
	{
		this( AppConstants.ApiEndpoint.PHONE.toString(), phoneNumber );
	}

	private PhoneSubmitRequest( final String apiEndpoint, final String phoneNumber )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final PhoneNumberRequest body = new PhoneNumberRequest();
		// The number is sent as given, with no formatting or checking here; by default Gson omits
		// a null value, which sends "{}".
		body.phoneNumber = phoneNumber;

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
