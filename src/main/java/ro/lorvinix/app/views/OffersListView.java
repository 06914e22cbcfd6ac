/*
 * Pull-to-refresh offer list that allows pulling from both the top and the bottom and sets the
 * inner list's cache color hint. Before a new adapter is set, or when notifyNotInView is called,
 * the current adapter is flushed if it is one of the two offer adapter types.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ro.lorvinix.app.R;
import ro.lorvinix.app.adapters.RecentOfferAdapter;
import ro.lorvinix.app.adapters.StandardOfferAdapter;

public class OffersListView extends PullToRefreshListView {
	
	public OffersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setMode(PullToRefreshBase.Mode.BOTH);
		getRefreshableView().setCacheColorHint(getResources().getColor(R.color.list_caching_color));
	}
	
	public OffersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMode(PullToRefreshBase.Mode.BOTH);
		getRefreshableView().setCacheColorHint(getResources().getColor(R.color.list_caching_color));
	}

	public OffersListView(Context context) {
		super(context);
		setMode(PullToRefreshBase.Mode.BOTH);
		getRefreshableView().setCacheColorHint(getResources().getColor(R.color.list_caching_color));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flush runs before the swap, so it reaches the outgoing adapter, not the new one.
		notifyNotInView();
		super.setAdapter(adapter);
	}
	
	public void notifyNotInView() {
		ListAdapter adapter = getRefreshableView().getAdapter();
		// A null adapter, or one of any other type, is left alone.
		if(adapter != null) {
			if(adapter instanceof RecentOfferAdapter) {
				((RecentOfferAdapter) adapter).flush();
			} else if(adapter instanceof StandardOfferAdapter) {
				((StandardOfferAdapter) adapter).flush();
			}
		}
	}
}
