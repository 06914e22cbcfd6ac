/*
 * A pull-to-refresh list that, in each constructor, allows pulling from both ends and sets the
 * inner ListView's cache color hint to black.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessagesListView extends PullToRefreshListView {
	public MessagesListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		// Mode BOTH allows a refresh by pulling down at the top and pulling up at the bottom.
		setMode(PullToRefreshBase.Mode.BOTH);
		
		// The hint is set on the wrapped ListView from getRefreshableView, not on this container.
		this.getRefreshableView().setCacheColorHint(Color.BLACK);
	}
	
	public MessagesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setMode(PullToRefreshBase.Mode.BOTH);

		this.getRefreshableView().setCacheColorHint(Color.BLACK);
	}
	
	public MessagesListView(Context context) {
		super(context);
		
		setMode(PullToRefreshBase.Mode.BOTH);

		this.getRefreshableView().setCacheColorHint(Color.BLACK);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
}
