/*
 * Pages through campaigns of one CampaignType in the same way as CampaignListPager, reading the
 * campaign array and total from a CampaignListResponse, except that its request passes one more
 * byte argument of 0.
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

public final class CampaignPager extends PagedLoader<Campaign> {

    private final CampaignType campaignFilter;

    public CampaignPager(CampaignType campaignFilter) {
        this.campaignFilter = campaignFilter;
    }

    @Override
    protected final HttpRequestBase createRequest(int count) {
        // The notification flag and city are read from the app instance on every page request, not
        // stored in the pager.
        return new CampaignListRequest(count, campaignFilter, LorviNix.instance.startedFromNotification, LorviNix.instance.city, (byte) 0);
    }

    @Override
    protected final List<Campaign> parseItems(ApiResult response) {
        try {
            return Arrays.asList(((CampaignListResponse) response).campaignList.campaigns);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected final int parseTotal(ApiResult response) {
        try {
            // A response of another type, or a null list, makes the total 0.
            return ((CampaignListResponse) response).campaignList.total;
        } catch (Exception e) {
            return 0;
        }
    }

}
