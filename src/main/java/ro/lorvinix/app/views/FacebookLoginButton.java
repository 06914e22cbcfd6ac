/*
 * A Facebook LoginButton that, whichever constructor builds it, replaces the library's look with
 * the app's own background drawable and clears its compound drawables.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;

import ro.lorvinix.app.R;

public class FacebookLoginButton extends LoginButton {

	public FacebookLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public FacebookLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FacebookLoginButton(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setBackgroundResource(R.drawable.button_facebook);
		// Zero ids remove every compound drawable, so only the background drawable is shown.
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
}
