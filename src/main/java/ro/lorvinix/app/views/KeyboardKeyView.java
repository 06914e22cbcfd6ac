/*
 * An ImageView for one keyboard key that sizes itself from the screen width. On its first layout
 * it sets its width to three quarters of a third of the screen width less a 30dp margin, and its
 * height a little shorter. It then posts a request for a new layout.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import ro.lorvinix.app.util.DisplayUtils;

public class KeyboardKeyView extends ImageView {
	public static final float MARGIN_DIP  = 30f;
	
	public static final float PADDING_DIP = 60f;
	
	public final double PADDING;
	
	/**
	 * An available width of 900 px gives 900 / 3 * 0.75 = 225 px.
	 */
	private static int scaleToScreenWidth(double SCREEN_WIDTH, double PADDING) {
		return (int)((SCREEN_WIDTH / 3) * 0.75);
	}
	
	private final double SCREEN_WIDTH;
	
	private boolean sizeAdjusted = false;
	
	public KeyboardKeyView(Context context) {
		super(context);
		SCREEN_WIDTH = DisplayUtils.screenWidth(context) - DisplayUtils.dpToPx(getContext(), MARGIN_DIP);
		PADDING = DisplayUtils.dpToPx(context, PADDING_DIP);
		
		// Touches are dropped while another visible window covers this view.
		this.setFilterTouchesWhenObscured(true);
	}
	

	public KeyboardKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SCREEN_WIDTH = DisplayUtils.screenWidth(context) - DisplayUtils.dpToPx(getContext(), MARGIN_DIP);
		PADDING = DisplayUtils.dpToPx(context, PADDING_DIP);
		
		this.setFilterTouchesWhenObscured(true);
	}
	
	public KeyboardKeyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SCREEN_WIDTH = DisplayUtils.screenWidth(context) - DisplayUtils.dpToPx(getContext(), MARGIN_DIP);
		PADDING = DisplayUtils.dpToPx(context, PADDING_DIP);
		
		this.setFilterTouchesWhenObscured(true);
	}
	
	public void setKey(final int drawableResId) {
		this.setImageResource(drawableResId);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!sizeAdjusted) {
			sizeAdjusted = true;
			
			this.scaleToScreen();
			
			// The layout params change inside onLayout, so the new layout is requested on a later
			// turn of the message loop instead of during this pass. The flag keeps this to once.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					KeyboardKeyView.this.requestLayout();
				}
			});
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	private void scaleToScreen() {
		ViewGroup.LayoutParams l = getLayoutParams();
		l.width = KeyboardKeyView.scaleToScreenWidth(SCREEN_WIDTH, PADDING);
		// The height is the width minus one sixth of the padding. A width of 225 and a padding of
		// 60 px give a height of 215.
		l.height = (int) (l.width - PADDING / 6);
		setLayoutParams(l);
	}
}
