/*
 * Lists rewards with a GET to the reward endpoint carrying skip and a fixed limit in the query,
 * and parses the reply as RewardListResponse.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.response.RewardListResponse;

@Singleton
@Stateless
@Endpoint( value = "application/json" )
@ResponseParser( RewardListResponse.class )
public final class RewardListRequest extends HttpGet
{

	public RewardListRequest( int skip )
	{
		this( AppConstants.ApiEndpoint.REWARD.toString(), skip );
	}

	private RewardListRequest( String apiEndpoint, int skip )
	{
		String queryString = "";
		queryString += "?skip=" + skip;
		final int limit = 10000;
		queryString += "&limit=" + limit;

		// With skip 20 the URI is "<REWARD>?skip=20&limit=10000", the same limit
		// CampaignListRequest uses.
		final URI uri = URI.create( apiEndpoint + queryString );
		this.setURI( uri );
	}

}
