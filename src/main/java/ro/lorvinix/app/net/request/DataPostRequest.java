/*
 * Posts a JSON DataRequest to an endpoint that the caller passes in, where most other requests
 * here take theirs from AppConstants, and parses the reply as ActionResponse.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.ActionResponse;
import ro.lorvinix.app.storage.request.DataRequest;

@Singleton
@Transactional
@Stateless
@Endpoint( value = "application/json" )
@ResponseParser( ActionResponse.class )
public final class DataPostRequest extends HttpPost
{

	public DataPostRequest( String apiEndpoint, String token, String netId, String data )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final DataRequest body = new DataRequest();
		// The token goes into id and netId into type, so the JSON field names differ from the
		// parameter names.
		body.id = token;
		body.type = netId;
		body.data = data;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// If the entity cannot be built, the trace is printed and the POST goes out with no
			// body.
			e.printStackTrace();
		}
	}

}
