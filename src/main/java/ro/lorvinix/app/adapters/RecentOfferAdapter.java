/*
 * Shows rendered offers from any PagedLoader, using the campaign type that the caller passes in.
 */
package ro.lorvinix.app.adapters;

import android.app.Activity;

import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.paging.PagedLoader;
import ro.lorvinix.app.storage.CampaignType;

public final class RecentOfferAdapter extends RenderedOfferAdapter {
    public RecentOfferAdapter(Activity activity, PagedLoader<Campaign> dataSource, CampaignType type) {
        super(activity, dataSource, type);
    }
}
