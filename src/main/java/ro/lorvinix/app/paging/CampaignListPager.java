/*
 * Pages through campaigns of one CampaignType, building a CampaignListRequest for each offset and
 * reading the campaign array and total from a CampaignListResponse. The filter is fixed at
 * construction, while the notification flag and city come from the app instance at each request.
 */
package ro.lorvinix.app.paging;

import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.net.ApiResult;
import ro.lorvinix.app.net.request.CampaignListRequest;
import ro.lorvinix.app.net.response.CampaignListResponse;
import ro.lorvinix.app.storage.CampaignType;

public final class CampaignListPager extends PagedLoader<Campaign> {

    private final CampaignType campaignFilter;

    public CampaignListPager(CampaignType campaignFilter) {
        this.campaignFilter = campaignFilter;
    }

    @Override
    protected final HttpRequestBase createRequest(int count) {
        // Because these values are read on every call, a change of city takes effect from the next
        // page.
        return new CampaignListRequest(count, campaignFilter, LorviNix.instance.startedFromNotification, LorviNix.instance.city);
    }

    @Override
    protected final List<Campaign> parseItems(ApiResult response) {
        try {
            // Any exception yields null, so PagedLoader announces nothing for this page.
            return Arrays.asList(((CampaignListResponse) response).campaignList.campaigns);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected final int parseTotal(ApiResult response) {
        try {
            return ((CampaignListResponse) response).campaignList.total;
        } catch (Exception e) {
            return 0;
        }
    }

}
