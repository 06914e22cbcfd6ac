/*
 * A LinearLayout inflated from view_no_rewards that, on its first layout, sets its own height to
 * the screen height minus 100dp. It then posts a request for a new layout so that height takes
 * effect.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ro.lorvinix.app.R;
import ro.lorvinix.app.util.DisplayUtils;

public class NoRewardsView extends LinearLayout {

	/**
	 * The value is in dp, and adjustHeight converts it to pixels with the display density.
	 */
	private static final int NAVBAR_HEIGHT = 100;
	
	private boolean sizeAdjusted = false;

	public NoRewardsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater.from(context).inflate(R.layout.view_no_rewards, this);
	}
	
	public NoRewardsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.view_no_rewards, this);
	}
	
	public NoRewardsView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_no_rewards, this);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!sizeAdjusted) {
			sizeAdjusted = true;
			adjustHeight();
			// The params change during layout, so the new layout is requested on a later turn of
			// the message loop. The flag stops this from repeating.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					NoRewardsView.this.requestLayout();
				}
			});
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	private void adjustHeight() {
		// A 1920 px screen at density 2 gives 1920 - 200 = 1720 px.
		int h = (int)(DisplayUtils.screenHeight(getContext()) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, NAVBAR_HEIGHT, getContext().getResources().getDisplayMetrics()));
		
		ViewGroup.LayoutParams l = getLayoutParams();
		l.height = h;
		setLayoutParams(l);
	}
}
