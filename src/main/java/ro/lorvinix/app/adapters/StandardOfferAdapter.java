/*
 * Shows rendered offers from a CampaignListPager and records them with the STANDARD campaign type.
 */
package ro.lorvinix.app.adapters;

import android.app.Activity;

import ro.lorvinix.app.paging.CampaignListPager;
import ro.lorvinix.app.storage.CampaignType;

public final class StandardOfferAdapter extends RenderedOfferAdapter {
    public StandardOfferAdapter(Activity activity, CampaignListPager dataSource) {
        super(activity, dataSource, CampaignType.STANDARD);
    }
}
