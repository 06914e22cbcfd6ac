/*
 * Action bar strip for a news screen, which inflates its own layout into itself and makes its back
 * button trigger back handling on the app's current activity.
 */
package ro.lorvinix.app.views.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.norsalin.neoreadersdk.R;

import ro.lorvinix.app.LorviNix;

public class ActionbarNews extends LinearLayout {

	public ActionbarNews(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root, the inflated views become its children, so findViewById on this
		// finds the back button.
		inflater.inflate(R.layout.view_actionbar_news, this);
		
		ImageButton temp=(ImageButton)findViewById(R.id.back);
		temp.setOnClickListener(new BackButtonOnClickListener());
	}
	
	private void finishCurrentActivity() {
		// Back goes to the activity that LorviNix.instance marks as current, through its normal back
		// handling.
		LorviNix.instance.currentActivity.onBackPressed();
	}
	
	private class BackButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finishCurrentActivity();
		}
		
	}

}
