/*
 * Wraps a single Reward in the reward field of an ApiResult.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.Reward;
import ro.lorvinix.app.net.ApiResult;

public final class RewardResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public Reward reward;
	
}
