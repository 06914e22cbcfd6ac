/*
 * Fetches one campaign with a GET to the campaign endpoint followed by "/" and its id, and parses
 * the reply as CampaignResponse.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.CampaignResponse;

@Singleton
@Stateless
@Transactional
@ResponseParser( CampaignResponse.class )
public final class CampaignGetRequest extends HttpGet
{

	public CampaignGetRequest( String campaignId )
	{
		this( AppConstants.ApiEndpoint.CAMPAIGN.toString(), campaignId );
	}

	private CampaignGetRequest( String apiEndpoint, String campaignId )
	{
		// The id is appended as is, so "7" gives "<CAMPAIGN>/7" and a null id gives
		// "<CAMPAIGN>/null".
		final URI uri = URI.create( apiEndpoint + "/" + campaignId );
		this.setURI( uri );
	}

}
