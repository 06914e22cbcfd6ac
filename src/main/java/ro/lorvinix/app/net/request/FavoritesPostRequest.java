/*
 * Adds a campaign to favorites with a POST that uses the same URL and ts form body as
 * FavoritesDeleteRequest; only the method differs, and no response parser is declared.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;

@Singleton
@Transactional
public final class FavoritesPostRequest extends HttpPost
{

	public FavoritesPostRequest( String campaignId )
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_FAVORITES.toString(), campaignId );
	}

	private FavoritesPostRequest( String apiEndpoint, String campaignId )
	{
		final URI uri = URI.create( apiEndpoint + "/" + campaignId );
		this.setURI( uri );

		/* Assemble post body */
		final List< NameValuePair > postParameters = new LinkedList< NameValuePair >();
		// The body is one "ts" field in epoch milliseconds, so each request built sends a
		// different value.
		postParameters.add( new BasicNameValuePair( "ts", String.valueOf( System.currentTimeMillis() ) ) );

		/* assign request body */
		try
		{
			this.setEntity( new UrlEncodedFormEntity( postParameters, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// If the charset is rejected, the trace is printed and no entity is set.
			e.printStackTrace();
		}
	}

}
