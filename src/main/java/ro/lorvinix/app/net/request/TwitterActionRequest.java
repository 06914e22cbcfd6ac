/*
 * Reports a Twitter action on a campaign by posting the action name and campaign id as a JSON
 * ActionIdRequest body to the Twitter endpoint, and parses the reply as BonusPointsResponse.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.BonusPointsResponse;
import ro.lorvinix.app.storage.request.ActionIdRequest;

@Singleton
@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( BonusPointsResponse.class )
public final class TwitterActionRequest extends HttpPost
{

	public TwitterActionRequest( String action, String campaignId )
	{
		this( AppConstants.ApiEndpoint.TWITTER.toString(), action, campaignId );
	}

	private TwitterActionRequest( String apiEndpoint, String action, String campaignId )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final ActionIdRequest body = new ActionIdRequest();
		// The campaign id goes into the field named id; neither value is checked here, and by
		// default Gson omits either one when it is null.
		body.id = campaignId;
		body.action = action;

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
