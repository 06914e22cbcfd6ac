/*
 * Wraps one CampaignList as an ApiResult; campaignList starts null until it is set.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.CampaignList;
import ro.lorvinix.app.net.ApiResult;

public final class CampaignListResponse extends ApiResult {

	private static final long serialVersionUID = 1L;
	
	public CampaignList campaignList;
}
