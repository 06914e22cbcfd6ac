/*
 * Fetches one reward with a GET to the reward endpoint followed by "/" and its id, and parses the
 * reply as RewardResponse.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.RewardResponse;

@Singleton
@Stateless
@Transactional
@ResponseParser( RewardResponse.class )
public final class RewardGetRequest extends HttpGet
{

	public RewardGetRequest( String rewardId )
	{
		this( AppConstants.ApiEndpoint.REWARD.toString(), rewardId );
	}

	private RewardGetRequest( String apiEndpoint, String rewardId )
	{
		// The id is appended unescaped, so "12" gives "<REWARD>/12" and an id with spaces makes
		// URI.create throw IllegalArgumentException.
		final URI uri = URI.create( apiEndpoint + "/" + rewardId );
		this.setURI( uri );
	}

}
