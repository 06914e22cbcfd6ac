/*
 * Sets a PIN frequency with a PUT to the same PIN_CHANGE endpoint that PinChangeRequest uses. It
 * sends pin and freq in a JSON FrequencyRequest body and parses the reply as FrequencyResponse.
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
import ro.lorvinix.app.net.response.FrequencyResponse;
import ro.lorvinix.app.storage.request.FrequencyRequest;

@Singleton
@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( FrequencyResponse.class )
public final class PinFrequencyRequest extends HttpPut
{

	public PinFrequencyRequest( String pin, String freq )
	{
		this( AppConstants.ApiEndpoint.PIN_CHANGE.toString(), pin, freq );
	}

	private PinFrequencyRequest( String apiEndpoint, String pin, String freq )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final FrequencyRequest body = new FrequencyRequest();
		body.pin = pin;
		// Both values are strings and are sent as given; by default Gson omits either field when
		// it is null.
		body.freq = freq;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// ACRA records the failure silently, so construction still finishes, but the PUT then
			// has no body.
			ACRA.getErrorReporter().handleSilentException( e );
		}
	}

}
