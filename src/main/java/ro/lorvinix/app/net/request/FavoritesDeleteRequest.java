/*
 * Removes a campaign from favorites with a DELETE to the favorites endpoint plus the campaign id,
 * carrying a form-encoded timestamp body; it declares no response parser.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.message.BasicNameValuePair;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;

@Singleton
@Transactional
public final class FavoritesDeleteRequest extends HttpEntityEnclosingRequestBase
{

	public FavoritesDeleteRequest( String campaignId )
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_FAVORITES.toString(), campaignId );
	}

	private FavoritesDeleteRequest( String apiEndpoint, String campaignId )
	{
		final URI uri = URI.create( apiEndpoint + "/" + campaignId );
		this.setURI( uri );

		/* Assemble post body */
		final List< NameValuePair > postParameters = new LinkedList< NameValuePair >();
		// The body is a single "ts" field holding the current epoch milliseconds, for example
		// "ts=1700000000000".
		postParameters.add( new BasicNameValuePair( "ts", String.valueOf( System.currentTimeMillis() ) ) );

		/* assign request body */
		try
		{
			this.setEntity( new UrlEncodedFormEntity( postParameters, "utf-8" ) );
		}
		catch( final Exception e )
		{
			// If the form entity cannot be built for the charset, the trace is printed and the
			// request has no body.
			e.printStackTrace();
		}
	}

	/**
	 * The entity-enclosing base class has no fixed method, and HttpClient's HttpDelete cannot hold
	 * an entity, so this override is what sends a DELETE that carries the ts body.
	 */
	@Override
	public String getMethod()
	{
		return "DELETE";
	}

}
