/*
 * Wraps a RewardList in rewardList on top of the ApiResult base fields.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.RewardList;
import ro.lorvinix.app.net.ApiResult;

public final class RewardListResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public RewardList rewardList;
}
