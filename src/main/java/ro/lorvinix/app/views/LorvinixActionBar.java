/*
 * A bar inflated from view_action_bar_default, holding a title, a background view and two image
 * buttons that start hidden. The bar listens for clicks on both buttons and forwards each click to
 * the listener last set by setLeftButton or setRightButton. Setting a button does not change its
 * visibility, so callers also call the matching show method.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.slidingmenu.lib.R;

public class LorvinixActionBar extends LinearLayout implements View.OnClickListener {
	private final ImageView left;
	private final ImageView right;
	
	private View.OnClickListener leftListener = null;
	private View.OnClickListener rightListener = null;
	
	public LorvinixActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ro.lorvinix.app.R.layout.view_action_bar_default, this);
        
        // The button ids come from the sliding menu library's R class, while the layout and the
        // other ids come from the app's R. onClick matches on the same library ids.
        left = (ImageButton) findViewById(R.id.left);
        left.setOnClickListener(this);
        
        hideLeftButton();
        
        right = (ImageButton) findViewById(R.id.right);
        right.setOnClickListener(this);
        
        hideRightButton();
	}
	
	@Override
	public void onClick(View v) {
		// A click with no listener set, or from a view with another id, does nothing.
		switch (v.getId()) {
		case R.id.left:
			if (leftListener != null) {
				leftListener.onClick(v);
			}
			break;
		case R.id.right:
			if (rightListener != null) {
				rightListener.onClick(v);
			}
			break;
		}
	}
	
	public void setLeftButton(int resid, View.OnClickListener listener) {
		left.setImageResource(resid);
		this.leftListener = listener;
	}
	
	public void setLeftButton(Bitmap bm, View.OnClickListener listener) {
		left.setImageBitmap(bm);
		this.leftListener = listener;
	}
	
	public void setRightButton(int resid, View.OnClickListener listener) {
		right.setImageResource(resid);
		this.rightListener = listener;
	}
	
	public void setRightButton(Bitmap bm, View.OnClickListener listener) {
		right.setImageBitmap(bm);
		this.rightListener = listener;
	}
	
	public void hideLeftButton() {
		left.setVisibility(GONE);
	}
	
	public void hideRightButton() {
		right.setVisibility(GONE);
	}
	
	public void showLeftButton() {
		left.setVisibility(VISIBLE);
	}
	
	public void showRightButton() {
		right.setVisibility(VISIBLE);
	}
	
	/**
	 * The color goes to the inner background child, not to this layout itself.
	 */
	@Override
	public void setBackgroundColor(int color) {
		this.findViewById(ro.lorvinix.app.R.id.background).setBackgroundColor(color);
	}
	
	public void setTitle(String title) {
		TextView textView = (TextView) this.findViewById(ro.lorvinix.app.R.id.title);
		textView.setText(title);
	}
}
