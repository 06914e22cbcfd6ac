/*
 * A FrameLayout that, on its first measure pass, keeps the width it was given and rewrites its
 * layout params so the height is 0.6 of that width, then requests a new layout.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FixedRatioFrameLayoutFromWidth extends FrameLayout {

	private boolean hasMeasured = false;
	
	public FixedRatioFrameLayoutFromWidth(Context context) {
		super(context);
	}
	
	public FixedRatioFrameLayoutFromWidth(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public FixedRatioFrameLayoutFromWidth(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The flag makes the resize run only once, and later passes use the params set here. For
		// example, a width of 500 gives a height of 300.
		if (!hasMeasured) {
			hasMeasured = true;

			int w = getMeasuredWidth();
			// This pass reports a square w by w, and the ratio height only applies in the
			// following layout.
			setMeasuredDimension(w, w);

			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			layoutParams.width = w;
			layoutParams.height = (int) (w * 0.6);
			setLayoutParams(layoutParams);
			requestLayout();
		}
	}
}
