/*
 * An ImageView that, on its first measure pass, fixes its layout params to the measured width and
 * a quarter of that width as height, then requests a new layout.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FixedRatioRewardProgress extends ImageView {
	private boolean hasMeasured = false;
	
	public FixedRatioRewardProgress(Context context) {
		super(context);
	}
	
	public FixedRatioRewardProgress(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public FixedRatioRewardProgress(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (!hasMeasured) {
			hasMeasured = true;

			int w = getMeasuredWidth();
			setMeasuredDimension(w, w);

			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			layoutParams.width = w;
			// A measured width of 400 gives a height of 100, and the cast drops any fraction.
			layoutParams.height = (int) (w * .25);
			setLayoutParams(layoutParams);
			requestLayout();
		}
	}	
}
