/*
 * Banner that inflates item_error_toast into itself and puts a message in its errorText view; the
 * four-argument constructor also sets the icon and background color from resource ids. The three
 * standard constructors inflate nothing, so instances made through them, including from XML, have
 * no children.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.lorvinix.app.R;

public class ErrorToastView extends LinearLayout {

    public ErrorToastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ErrorToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorToastView(Context context) {
        super(context);
    }

    public ErrorToastView(Context context, String message, int iconid, int backgroundcolorid) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_error_toast, this);

        Resources resources = getContext().getResources();
        // backgroundcolorid must be a color resource id, not an ARGB value, since it is resolved
        // through Resources.getColor.
        this.setBackgroundColor(resources.getColor(backgroundcolorid));

        final ImageView iconView = (ImageView)findViewById(R.id.iconView);
        iconView.setImageResource(iconid);

        final TextView textView = (TextView)findViewById(R.id.errorText);
        textView.setText(message);
    }

    /**
     * Leaves the icon and background as the layout defines them.
     */
    public ErrorToastView(Context context, String message) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_error_toast, this);

        final TextView textView = (TextView)findViewById(R.id.errorText);
        textView.setText(message);
    }


}
