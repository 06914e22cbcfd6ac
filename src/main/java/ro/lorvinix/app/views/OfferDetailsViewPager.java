/*
 * Image pager that sizes itself on its first layout to the full screen width and 560/640 of that
 * width in height, the same height the offer banner's pager spacer gets, then posts a re-layout so
 * the new size is measured.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import ro.lorvinix.app.util.DisplayUtils;

public class OfferDetailsViewPager extends ViewPager {
	
	private static int scaleToOfferWidth(double size, int screenWidth) {
		return (int) ((screenWidth * size) / WIDTH);
	}
	
	private static final double WIDTH = 640.0;
	private static final double HEIGHT = 560.0;
	
	private boolean sizeAdjusted = false;
	private final int SCREEN_WIDTH;
	
	public OfferDetailsViewPager(Context context) {
		super(context);
		SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
	}
	
	public OfferDetailsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs once; params set during layout only take effect in the pass that the posted
		// requestLayout triggers. On a 1080 px screen the pager becomes 1080 by 945.
		if(!sizeAdjusted) {
			sizeAdjusted = true;
			scaleToScreen();
			
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
		
		super.onLayout(changed, l, t, r, b);
	}

	private void scaleToScreen() {
		int screenWidth = SCREEN_WIDTH;
		
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = scaleToOfferWidth(WIDTH, screenWidth);
		layoutParams.height = scaleToOfferWidth(HEIGHT, screenWidth);
		setLayoutParams(layoutParams);
		
		forceLayout();
	}
}
