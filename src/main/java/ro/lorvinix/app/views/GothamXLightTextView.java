/*
 * A TextView that, in every constructor, applies the typeface held in AppFonts.gothamXLight and
 * adds linear and subpixel text flags to its paint.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import ro.lorvinix.app.util.AppFonts;

public class GothamXLightTextView extends TextView {
	public GothamXLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(AppFonts.gothamXLight);
		// Each flag is OR-ed onto the current flags, so flags already set by style or attributes
		// are kept. The linear flag allows smooth text scaling.
		this.setPaintFlags(this.getPaintFlags() | Paint.LINEAR_TEXT_FLAG);
		// The subpixel flag lets glyphs sit at fractional pixel positions.
		this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
	
	public GothamXLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(AppFonts.gothamXLight);
		this.setPaintFlags(this.getPaintFlags() | Paint.LINEAR_TEXT_FLAG);
		this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
	
	public GothamXLightTextView(Context context) {
		super(context);
		this.setTypeface(AppFonts.gothamXLight);
		this.setPaintFlags(this.getPaintFlags() | Paint.LINEAR_TEXT_FLAG);
		this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
