/*
 * Posts the offers the user has viewed as a JSON array to the viewed-campaigns endpoint; it
 * declares no response parser.
 */
package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.storage.model.ViewedOffer;

@Singleton
@Transactional
@Endpoint( value = "application/json" )
public final class ViewedCampaignsRequest extends HttpPost
{

	/**
	 * Keeps the array passed in and is public, but changing it after construction does not alter
	 * the body, which is serialized once in the constructor.
	 */
	public ViewedOffer[] campaigns;

	public ViewedCampaignsRequest( final ViewedOffer[] campaigns )
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_VIEWED_CAMPAIGNS.toString(), campaigns );
	}

	private ViewedCampaignsRequest( final String apiEndpoint, final ViewedOffer[] campaigns )
	{
		this.campaigns = campaigns;
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		final Gson gson = new Gson();

		// The array itself is serialized, so the body is a JSON array such as "[{...},{...}]"; a
		// null array produces the text "null".
		final String json = gson.toJson( this.campaigns );

		/* assign request body */
		try
		{
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			e.printStackTrace();
		}
	}

}
