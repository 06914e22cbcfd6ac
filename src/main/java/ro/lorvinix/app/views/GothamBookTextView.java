/*
 * A TextView that, in each constructor, applies the shared AppFonts.gothamBook typeface and widens
 * the line spacing.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ro.lorvinix.app.util.AppFonts;

public class GothamBookTextView extends TextView {
	public GothamBookTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(AppFonts.gothamBook);
		this.setLineSpacing(0.0f, 1.4f);
	}
	
	public GothamBookTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(AppFonts.gothamBook);
		this.setLineSpacing(0.0f, 1.4f);
	}
	
	public GothamBookTextView(Context context) {
		super(context);
		this.setTypeface(AppFonts.gothamBook);
		this.setLineSpacing(0.0f, 1.4f);
	}
}
