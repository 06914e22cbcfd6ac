/*
 * Wraps a single Campaign, in the campaign field, on top of the ApiResult fields.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.net.ApiResult;

public final class CampaignResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public Campaign campaign;
}
