/*
 * Shows rendered offers from a CampaignPager, fixing the campaign type to CLIPPED, so every offer
 * it records as viewed carries that type.
 */
package ro.lorvinix.app.adapters;

import android.app.Activity;

import ro.lorvinix.app.paging.CampaignPager;
import ro.lorvinix.app.storage.CampaignType;

public final class ClippedOfferAdapter extends RenderedOfferAdapter {
    public ClippedOfferAdapter(Activity activity, CampaignPager dataSource) {
        super(activity, dataSource, CampaignType.CLIPPED);
    }
}
