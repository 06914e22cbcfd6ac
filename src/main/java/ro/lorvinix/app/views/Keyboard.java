/*
 * A GridView whose height comes from the screen width, not from its content: it sizes four rows of
 * keys, measures with that height, then shrinks both sides to three quarters.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import ro.lorvinix.app.util.DisplayUtils;

public class Keyboard extends GridView {

	public Keyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Keyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Keyboard(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final double PADDING_DIP = 60.0;

		double VIEW_WIDTH = DisplayUtils.screenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 30f);

		// Each key is a third of the view width less one sixth of 60dp. A 1000 px view at density
		// 1 gives 333.3 - 10 = 323.3 px.
		double KEY_WIDTH = (VIEW_WIDTH / 3.0 - DisplayUtils.dpToPx(getContext(), (float) PADDING_DIP) / 6f);

		double KEYS_COUNT = 12;

		// Twelve keys in three columns give four rows, so the height is four key widths.
		double ROWS = KEYS_COUNT / 3;

		int h = (int) (KEY_WIDTH * ROWS);

		super.onMeasure(widthMeasureSpec, h);

		this.setMeasuredDimension((int) (this.getMeasuredWidth() * .75), (int) (h * .75));
	}
}
