/*
 * Confirms or cancels a transaction by posting its id, the PIN and a cancel flag as a JSON
 * PaymentRequest body to the PIN_SUBMIT endpoint, and parses the reply as ActionResponse.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.acra.ACRA;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.ActionResponse;
import ro.lorvinix.app.storage.request.PaymentRequest;

@Singleton
@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( ActionResponse.class )
public final class PinSubmitRequest extends HttpPost
{

	public PinSubmitRequest( final String txID, final String pin, final boolean cancel )
	{
		this( AppConstants.ApiEndpoint.PIN_SUBMIT.toString(), txID, pin, cancel );
	}

	private PinSubmitRequest( final String apiEndpoint, final String txID, final String pin, final boolean cancel )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final PaymentRequest body = new PaymentRequest();
		body.txID = txID;
		body.pin = pin;
		// The cancel flag is a primitive boolean, so Gson always writes it, false included, while
		// a null txID or pin is left out by default.
		body.cancel = cancel;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// ACRA reports the exception silently instead of printing it; the request is then
			// built without a body.
			ACRA.getErrorReporter().handleSilentException( e );
		}
	}

}
