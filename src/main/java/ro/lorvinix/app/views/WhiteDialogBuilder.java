/*
 * Builds a white, transparent-backed dialog from an inflated layout with an icon, a message and
 * two tappable button areas, set up through chained setters that each return the builder. show()
 * wraps the prepared view in a new Dialog. The builder listens both to taps on the hit areas and
 * to the dialog's dismissal. A button tap only calls its listener and does not close the dialog
 * itself.
 */
package ro.lorvinix.app.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norsalin.neoreadersdk.R;

import ro.lorvinix.app.util.DisplayUtils;

public class WhiteDialogBuilder implements DialogInterface.OnDismissListener, View.OnClickListener {
	
	private final Context context;
	private View dialogView;
	private ImageView icon;
	private TextView positive,negative,message;
	private View positiveHitView,negativeHitView;
	
	DialogInterface.OnClickListener positiveListener,negativeListener;
	DialogInterface.OnDismissListener dismissListener;
	
	private Dialog dialog;
	private boolean cancelable=true;
	
	/**
	 * Set by any button tap and never cleared, so from then on onDismiss skips dismissListener,
	 * also across later show() calls.
	 */
	private volatile boolean dismissed=false;
	
	public WhiteDialogBuilder(Context context) {
		this.context=context;
		
		dialogView=View.inflate(context, R.layout.view_white_dialog, null);
		icon=(ImageView)dialogView.findViewById(R.id.icon);
		message=(TextView)dialogView.findViewById(R.id.message);
		positive=(TextView)dialogView.findViewById(R.id.positive);
		positiveHitView=dialogView.findViewById(R.id.positivehit);
		// The separate hit views take the taps rather than the text views, and onClick tells them
		// apart by id.
		positiveHitView.setOnClickListener(this);
		negative=(TextView)dialogView.findViewById(R.id.negative);
		negativeHitView=dialogView.findViewById(R.id.negativehit);
		negativeHitView.setOnClickListener(this);
	}
	
	//Titles are not shown by this dialog
	public WhiteDialogBuilder setTitle(int resId) {
		return this;
	}
	
	public WhiteDialogBuilder setTitle(CharSequence title) {
		return this;
	}
	
	public WhiteDialogBuilder setMessage(int resId) {
		message.setText(resId);
		// Only this call makes the message visible, so without setMessage the message keeps the
		// visibility the layout gives it.
		message.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public WhiteDialogBuilder setMessage(CharSequence message) {
		this.message.setText(message);
		this.message.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	/**
	 * A null listener is allowed; the tap then only sets dismissed.
	 */
	public WhiteDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		this.positive.setText(text);
		
		this.positiveListener=listener;
		
		return this;
	}
	
	public WhiteDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		this.negative.setText(text);
		
		this.negativeListener=listener;
		
		return this;
	}
	
	public WhiteDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		this.positive.setText(resId);
		
		this.positiveListener=listener;
		
		return this;
	}
	
	public WhiteDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		this.negative.setText(resId);
		
		this.negativeListener=listener;
		
		return this;
	}
	
	public WhiteDialogBuilder hideNegativeButton() {
		// The cast needs the hit view's parent to be a LinearLayout; the extra 35 dp bottom margin
		// on the positive area takes effect at the next layout pass.
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)positiveHitView.getLayoutParams();
		lp.bottomMargin=(int)DisplayUtils.dpToPx(positiveHitView.getContext(), 35.0f);
		negativeHitView.setVisibility(View.GONE);
		return this;
	}
	
	public WhiteDialogBuilder setCancelable(boolean cancelable) {
		// Read only in show(), so changing it after show() leaves an open dialog unchanged.
		this.cancelable=cancelable;
		
		return this;
	}
	
	public WhiteDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener=listener;
		
		return this;
	}
	
	public Dialog show() {
		// Each call makes a new Dialog and replaces the field, so button listeners receive the
		// most recent dialog.
		dialog=new Dialog(context, R.style.Theme_Transparent_Dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		dialog.setCancelable(cancelable);
		// Detaches the view from an earlier dialog's window so the same inflated view can be
		// reused, since a view with a parent cannot be added again.
		if(dialogView.getParent() instanceof ViewGroup)
			((ViewGroup)dialogView.getParent()).removeView(dialogView);
		dialog.setContentView(dialogView);
		
		// The builder itself receives the dismissal so it can filter out those that follow a
		// button tap.
		dialog.setOnDismissListener(this);
		
		dialog.show();

		//Force a new layout pass once the dialog is shown
		dialogView.requestLayout();
		
		return dialog;
	}
	
	public ImageView getIcon() {
		return icon;
	}

	@Override
	public void onClick(View v) {
		// Marked before the listener runs, so a dismiss() made inside the listener does not also
		// reach dismissListener.
		dismissed=true;
		
		switch(v.getId()) {
		case R.id.positivehit:
			if(positiveListener!=null)
				positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			break;
		case R.id.negativehit:
			if(negativeListener!=null)
				negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(!dismissed) {
			if(dismissListener!=null)
				dismissListener.onDismiss(dialog);
		}
	}

}
