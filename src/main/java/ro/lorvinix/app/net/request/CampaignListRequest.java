/*
 * Builds the GET that lists campaigns by putting paging, type, push flag, the shared geoId, city
 * and a favorites flag into the query string. Both public constructors go through the private one,
 * and only the second sends showClipped=true.
 */
package ro.lorvinix.app.net.request;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.response.CampaignListResponse;
import ro.lorvinix.app.storage.CampaignType;

@Singleton
@Stateless
@ResponseParser( CampaignListResponse.class )
public final class CampaignListRequest extends HttpGet
{

	public CampaignListRequest( int skip, CampaignType type, boolean hasGeo, String geoIds )
	{
		this( AppConstants.ApiEndpoint.CAMPAIGN.toString(), skip, type, hasGeo, geoIds, false );
	}
	
	/** Favorites **/
	public CampaignListRequest( int skip, CampaignType type, boolean hasGeo, String geoIds, byte favorites )
	{
		this( AppConstants.ApiEndpoint.CAMPAIGN.toString(), skip, type, hasGeo, geoIds, true );
	}

	private CampaignListRequest( String apiEndpoint, int skip, CampaignType type, boolean put, String cityId, boolean onlyFavs )
	{
		// The first page starts at skip, and the limit is fixed at 10000 on every request.
		int limit = 10000;
		
		/* query string parameter */
		String queryString = "";
		queryString += "?skip=" + skip;
		queryString += "&limit=" + limit;
		queryString += "&type=" + type.toString();
		queryString += "&push=" + put;
		
		// This value is read from the shared LorviNix.instance while the request is built, so that
		// instance must already exist.
		queryString += "&geoId=" + LorviNix.instance.geoId;

		queryString += "&city=" + cityId;

		/* favorites */
		queryString += "&showClipped=" + onlyFavs;

		// Example: skip 0, hasGeo false and geoIds "3" give
		// "?skip=0&limit=10000&type=<type>&push=false&geoId=<geoId>&city=3&showClipped=false";
		// values are not escaped.
		final URI uri = URI.create( apiEndpoint + queryString );
		this.setURI( uri );
	}

}
