/*
 * Sends a validation code with a PUT to the CTB endpoint in a JSON ConfirmCodeRequest body and
 * parses the reply as PaymentResponse. It uses the same URI as CtbDeleteRequest but a different
 * method.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.PaymentResponse;
import ro.lorvinix.app.storage.request.ConfirmCodeRequest;

@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( PaymentResponse.class )
public final class CtbValidateRequest extends HttpPut
{

	public CtbValidateRequest( String code )
	{
		this( AppConstants.ApiEndpoint.CTB.toString(), code );
	}

	private CtbValidateRequest( String apiEndpoint, String code )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final ConfirmCodeRequest body = new ConfirmCodeRequest();
		body.validationCode = code;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			// By default Gson leaves out null fields, so a null code sends "{}"; if anything here
			// throws, the trace is printed and the request has no body.
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			e.printStackTrace();
		}
	}

}
