/*
 * Sends a PUT to a single campaign's URL with a form-encoded body that holds only the current
 * time, and parses the reply as WonPointsResponse.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.WonPointsResponse;

@Singleton
@Transactional
@ResponseParser( WonPointsResponse.class )
public final class CampaignUpdateRequest extends HttpPut
{

	public CampaignUpdateRequest( String campaignId )
	{
		this( AppConstants.ApiEndpoint.CAMPAIGN.toString(), campaignId );
	}

	private CampaignUpdateRequest( String apiEndpoint, String campaignId )
	{
		final URI uri = URI.create( apiEndpoint + "/" + campaignId );
		this.setURI( uri );

		/* Assemble post body */
		final List< NameValuePair > postParameters = new LinkedList< NameValuePair >();
		// The body is one "ts" field in epoch milliseconds, for example "ts=1700000000000", so
		// each request built carries its own value.
		postParameters.add( new BasicNameValuePair( "ts", String.valueOf( System.currentTimeMillis() ) ) );

		/* assign request body */
		try
		{
			this.setEntity( new UrlEncodedFormEntity( postParameters, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// The UrlEncodedFormEntity constructor declares a checked exception for the charset
			// name; if it fails, the trace is printed and no entity is set.
			e.printStackTrace();
		}
	}

}
