/*
 * Issues a bodyless DELETE to the phone endpoint and parses the reply as PhoneResponse.
 * PhoneSubmitRequest posts to the same URI.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpDelete;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.response.PhoneResponse;

@Transactional
@ResponseParser( PhoneResponse.class )
public final class PhoneDeleteRequest extends HttpDelete
{

	public PhoneDeleteRequest()
	{
		this( AppConstants.ApiEndpoint.PHONE.toString() );
	}

	private PhoneDeleteRequest( String apiEndpoint )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );
	}

}
