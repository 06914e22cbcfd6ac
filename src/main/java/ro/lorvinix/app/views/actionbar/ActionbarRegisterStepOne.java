/*
 * Action bar strip for the first registration step, which inflates its layout into itself and
 * wires two buttons. Back runs the current activity's back handling, and forward asks it to
 * register.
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
import ro.lorvinix.app.activities.RegisterStepOneActivity;

public class ActionbarRegisterStepOne extends LinearLayout {

	public ActionbarRegisterStepOne(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_actionbar_registrationsteponeactivity, this);
		
		ImageButton temp=(ImageButton)findViewById(R.id.back);
		temp.setOnClickListener(new BackButtonOnClickListener());
		
		// The same local variable is reused for the forward button once the back listener is
		// attached.
		temp=(ImageButton)findViewById(R.id.forward);
		temp.setOnClickListener(new ForwardButtonOnClickListener());
	}
	
	private void register() {
		// The cast is guarded, so a tap does nothing when the current activity is not a
		// RegisterStepOneActivity.
		if(LorviNix.instance.currentActivity instanceof RegisterStepOneActivity)
			((RegisterStepOneActivity)LorviNix.instance.currentActivity).register();
	}
	
	private class BackButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Back goes to LorviNix.instance's current activity, not necessarily the one hosting this
			// view.
			LorviNix.instance.currentActivity.onBackPressed();
		}
		
	}
	
	private class ForwardButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			register();
		}
		
	}

}
