/*
 * A GridView that, before its adapter is replaced, flushes the outgoing adapter if it is a
 * RewardsAdapter.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import ro.lorvinix.app.adapters.RewardsAdapter;

public class RewardsListView extends GridView {

	public RewardsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RewardsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RewardsListView(Context context) {
		super(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Runs before super.setAdapter, so getAdapter still returns the outgoing adapter.
		notifyNotInView();
		super.setAdapter(adapter);
	}

	/**
	 * Also callable directly. It does nothing when the adapter is null or is not a RewardsAdapter.
	 */
	public void notifyNotInView() {
		ListAdapter adapter = getAdapter();
		if (adapter != null && adapter instanceof RewardsAdapter) {
			RewardsAdapter rewardAdapter = (RewardsAdapter) adapter;
			rewardAdapter.flush();
		}
	}

}
