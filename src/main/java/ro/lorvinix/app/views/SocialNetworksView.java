/*
 * A LinearLayout that inflates the social_networks_footer layout into itself in each of its three
 * constructors and adds no other behaviour.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ro.lorvinix.app.R;

public class SocialNetworksView extends LinearLayout {

	public SocialNetworksView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the footer's views as its children.
		inflater.inflate(R.layout.social_networks_footer, this);

	}

	public SocialNetworksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.social_networks_footer, this);
	}

	public SocialNetworksView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.social_networks_footer, this);
	}
}
