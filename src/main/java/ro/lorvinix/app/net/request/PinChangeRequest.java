/*
 * Changes the PIN with a PUT to the PIN_CHANGE endpoint. Old and new PIN go in a JSON
 * ChangePinRequest body, and the reply is parsed as PinStatusResponse.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.acra.ACRA;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.PinStatusResponse;
import ro.lorvinix.app.storage.request.ChangePinRequest;

@Singleton
@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( PinStatusResponse.class )
public final class PinChangeRequest extends HttpPut
{

	public PinChangeRequest( String oldPin, String newPin )
	{
		this( AppConstants.ApiEndpoint.PIN_CHANGE.toString(), oldPin, newPin );
	}

	private PinChangeRequest( String apiEndpoint, String oldPin, String newPin )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final ChangePinRequest body = new ChangePinRequest();
		body.oldPin = oldPin;
		// By default Gson omits null fields, so a null PIN is left out of the JSON instead of
		// being sent as null.
		body.newPin = newPin;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// ACRA reports the exception without crashing the app; the request is then left with
			// no body.
			ACRA.getErrorReporter().handleSilentException( e );
		}
	}

}
