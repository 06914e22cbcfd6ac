/*
 * Adapts paged Reward items for a list. When a load ends with no items and the source has nothing
 * more to fetch, the whole list is replaced by a single NoRewardsView row. Each reward row view is
 * given an event bus owned by this adapter and is subscribed to it.
 */
package ro.lorvinix.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.EventBus;

import java.util.List;

import ro.lorvinix.app.model.Reward;
import ro.lorvinix.app.paging.PagedLoader;
import ro.lorvinix.app.views.NoRewardsView;
import ro.lorvinix.app.views.RenderedRewardView;

public final class RewardsAdapter extends FilteredAdapter<Reward> {
    private final Context context;
    /**
     * Starts true, and only onItems callbacks that are not fromThread update it.
     */
    private volatile boolean hasRewards = true;
    private final EventBus eventBus;

    public RewardsAdapter(Context context, PagedLoader<Reward> dataSource) {
        super(dataSource);
        this.eventBus = new EventBus();
        this.context = context;
    }

    @Override
    public final void bindView(Object item, View itemView) {
        Reward reward = (Reward) item;
        if (hasRewards && reward != null && itemView instanceof RenderedRewardView) {
            RenderedRewardView renderedRewardView = (RenderedRewardView) itemView;
            renderedRewardView.setReward(reward);
        }
    }

    @Override
    public final View createView() {
        if (!hasRewards) {
            return new NoRewardsView(this.context);
        }
        RenderedRewardView renderredView = new RenderedRewardView(this.context);
        renderredView.setEventBus(this.eventBus);
        // Every row created here is subscribed to the same bus, so anything posted on it reaches
        // all of them.
        this.eventBus.register(renderredView);
        return renderredView;
    }

    @Override
    public final synchronized int getCount() {
        // With no rewards the count is 1, for the placeholder row.
        return hasRewards ? super.getCount() : 1;
    }

    @Override
    public final Object getItem(int position) {
        return getRewardAt(position);
    }

    private synchronized Reward getRewardAt(int position) {
        return hasRewards ? items.get(position) : null;
    }

    @Override
    public final synchronized int getItemViewType(int position) {
        // Position 0 is type 1 only when there are no rewards, and reward rows are always type 0,
        // which gives the two view types.
        return position == 0 && !hasRewards ? 1 : 0;
    }

    @Override
    public final synchronized int getViewTypeCount() {
        return 2;
    }

    @Override
    public final void onDataLoaded() {
    }

    @Override
    public final synchronized void onItems(List list, boolean fromThread) {
        super.onItems(list, fromThread);
        if (!fromThread) {
            // Rewards stay shown while any item is loaded or the source has more. For example,
            // zero items with hasMore false switch to the placeholder. Callbacks with fromThread
            // true only pass their items to the superclass and do not notify the list.
            if (this.items.size() > 0 || this.dataSource.hasMore()) {
                this.hasRewards = true;
            } else {
                this.hasRewards = false;
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final void flush() {
    }
}
