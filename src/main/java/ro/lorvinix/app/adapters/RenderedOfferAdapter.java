/*
 * Shows offers in RenderedOfferViews and records a ViewedOffer on every bind. flush saves the
 * recorded offers through the app's viewed-offers database helper and then empties the list. All
 * item views share one event bus.
 */
package ro.lorvinix.app.adapters;

import android.app.Activity;
import android.view.View;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.paging.PagedLoader;
import ro.lorvinix.app.storage.CampaignType;
import ro.lorvinix.app.storage.model.ViewedOffer;
import ro.lorvinix.app.views.RenderedOfferView;

/**
 * Shows offers as RenderedOfferViews and keeps each offer shown until flush stores them as viewed
 * offers, which LorviNix sends to the server when it stops.
 */
public class RenderedOfferAdapter extends FilteredAdapter<Campaign> {
    private final Activity activity;
    private final CampaignType type;
    private final EventBus eventBus = new EventBus();
    private final List<ViewedOffer> viewedOffers = new ArrayList<ViewedOffer>();

    public RenderedOfferAdapter(Activity activity, PagedLoader<Campaign> dataSource, CampaignType type) {
        super(dataSource);
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void bindView(Object item, View itemView) {
        RenderedOfferView view = (RenderedOfferView) itemView;
        Campaign offer = (Campaign) item;
        view.setOffer(offer);
        // The time is taken on each bind, so a recycled view that scrolls back into place adds
        // another entry with a new timestamp.
        view.startDisplayTime = System.currentTimeMillis();
        ViewedOffer viewed = new ViewedOffer();
        viewed._id = offer._id;
        viewed.type = type;
        viewed.timestamp = view.startDisplayTime;
        // This lock is shared with flush, so a bind cannot add an entry while flush copies the
        // list and clears it.
        synchronized (viewedOffers) {
            viewedOffers.add(viewed);
        }
    }

    @Override
    public View createView() {
        RenderedOfferView view = new RenderedOfferView(activity);
        view.setEventBus(eventBus);
        eventBus.register(view);
        return view;
    }

    @Override
    public void flush() {
        synchronized (viewedOffers) {
            if (!viewedOffers.isEmpty()) {
                // The entries are copied into an array before clear. An empty list saves nothing.
                LorviNix.instance.viewedOffersDBHelper().saveOffers(viewedOffers.toArray(new ViewedOffer[viewedOffers.size()]));
                viewedOffers.clear();
            }
        }
    }
}
