/*
 * Text view that applies the shared ptSansRegular typeface from AppFonts in each constructor, so
 * it gets the same font whether built from a layout or from code.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ro.lorvinix.app.util.AppFonts;

public class RegularTextView extends TextView {

	public RegularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(AppFonts.ptSansRegular);
	}
	
	public RegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(AppFonts.ptSansRegular);
	}

	public RegularTextView(Context context) {
		super(context);
		setTypeface(AppFonts.ptSansRegular);
	}

}
