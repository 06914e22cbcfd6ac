/*
 * List separator row that inflates its layout into itself and shows one label, set either from a
 * plain string or from a string resource.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.lorvinix.app.R;

public class OfferListSeparatorView extends LinearLayout {

	public OfferListSeparatorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflateSelf();
	}
	
	public OfferListSeparatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateSelf();
	}
	
	public OfferListSeparatorView(Context context) {
		super(context);
		inflateSelf();
	}
	
	public OfferListSeparatorView(Context context, String text) {
		super(context);
		inflateSelf();
		
		setText(text);
	}
	
	public OfferListSeparatorView(Context context, int stringResId) {
		super(context);
		inflateSelf();
		
		setText(stringResId);
	}
	
	/**
	 * Looks up the label on each call; the lookup works because every constructor calls
	 * inflateSelf before any setText.
	 */
	public void setText(String text) {
		((TextView) findViewById(R.id.offers_listseparator_textview)).setText(text);
	}
	
	/**
	 * Resource form; the id must name a string resource, or the lookup throws.
	 */
	public void setText(int stringResId) {
		((TextView) findViewById(R.id.offers_listseparator_textview)).setText(stringResId, TextView.BufferType.NORMAL);
	}
	
	private void inflateSelf() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_offers_listseparator, this);
	}

}
