/*
 * Pages through rewards, building a RewardListRequest for each offset and reading the reward array
 * and total from a RewardListResponse.
 */
package ro.lorvinix.app.paging;

import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

import ro.lorvinix.app.model.Reward;
import ro.lorvinix.app.net.ApiResult;
import ro.lorvinix.app.net.request.RewardListRequest;
import ro.lorvinix.app.net.response.RewardListResponse;

public final class RewardPager extends PagedLoader<Reward> {
	
	@Override
	protected final HttpRequestBase createRequest(int count) {
		return new RewardListRequest(count);
	}

	@Override
	protected final List<Reward> parseItems(ApiResult response) {
        // A response of another type, or null, yields null so PagedLoader announces no items;
        // parseTotal returns 0 in the same case.
        if(!(response instanceof RewardListResponse))
            return null;
		return Arrays.asList(((RewardListResponse)response).rewardList.rewards);
	}

	@Override
	protected final int parseTotal(ApiResult response) {
        if(!(response instanceof RewardListResponse))
            return 0;
		return ((RewardListResponse)response).rewardList.total;
	}

}
