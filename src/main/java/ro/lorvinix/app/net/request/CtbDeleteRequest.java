/*
 * Issues a bodyless DELETE to the CTB endpoint and parses the reply as PaymentResponse, the same
 * type CtbValidateRequest uses.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpDelete;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.PaymentResponse;

@Transactional
@ResponseParser( PaymentResponse.class )
public final class CtbDeleteRequest extends HttpDelete
{

	public CtbDeleteRequest()
	{
		this( AppConstants.ApiEndpoint.CTB.toString() );
	}

	private CtbDeleteRequest( String apiEndpoint )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );
	}

}
