/*
 * Text view that applies AppFonts.ptSansBold in every constructor; because setTypeface runs after
 * the superclass constructor, it replaces any typeface that XML attributes or a style would have
 * set.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ro.lorvinix.app.util.AppFonts;

/**
 * Custom TextView that applies the app's bold typeface
 */
public class BoldTextView extends TextView {
    public BoldTextView(Context context) {
        super(context);

        setTypeface(AppFonts.ptSansBold);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(AppFonts.ptSansBold);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(AppFonts.ptSansBold);
    }
}
