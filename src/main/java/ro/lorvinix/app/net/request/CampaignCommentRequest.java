/*
 * Posts a comment on a campaign: the URI is the campaign endpoint plus the id and "/comments", the
 * text travels in a JSON MessageRequest body, and the reply is parsed as CommentsResponse.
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
import ro.lorvinix.app.net.response.CommentsResponse;
import ro.lorvinix.app.storage.request.MessageRequest;

@Singleton
@Transactional
@Endpoint( value = "application/json" )
@ResponseParser( CommentsResponse.class )
public final class CampaignCommentRequest extends HttpPost
{

	public CampaignCommentRequest( String campaignId, String txt )
	{
		this( AppConstants.ApiEndpoint.CAMPAIGN.toString(), campaignId, txt );
	}

	private CampaignCommentRequest( String apiEndpoint, String campaignId, String txt )
	{
		// For campaignId "42" this gives "<CAMPAIGN>/42/comments"; the id is not escaped, so a
		// character that is illegal in a URI makes URI.create throw IllegalArgumentException.
		final URI uri = URI.create( apiEndpoint + "/" + campaignId + "/comments" );
		this.setURI( uri );

		/* Assemble post body */
		final MessageRequest body = new MessageRequest();
		body.message = txt;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// If serialization or the entity fails, the trace is printed and the POST is left with
			// no body.
			e.printStackTrace();
		}
	}

}
