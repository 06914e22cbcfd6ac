/*
 * Manages the PIN settings held in the shared profile. With no PIN it shows a group offering to
 * set one. With a PIN it shows the change option and three radio choices for when the PIN is
 * asked. Setting or changing the PIN, or choosing a different frequency, launches PinActivity with
 * extras instead of editing the profile here. The screen is redrawn from profile.pinSet and
 * profile.askPin in onResume, and the payment row pushes PaymentSettingsFragment.
 */
package ro.lorvinix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.activities.PinActivity;
import ro.lorvinix.app.activities.SettingsActivity;

public class PinSettingsFragment extends Fragment implements
		View.OnClickListener {
	private View rootView;

	// Radio images for the "always", "over" and "never" options.
	private int[] frequencyOptionIds = { R.id.pin_settings_always_radio, R.id.pin_settings_over_radio, R.id.pin_settings_never_radio };

	// Views shown when no PIN is set (0) and when a PIN is set (1).
	private int[][] visibilityGroups = { { R.id.pin_settings_no_pin_group }, { R.id.pin_settings_pin_group } };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_pin_settings, container, false);

		for (int id : new int[] { R.id.pin_settings_set_pin, R.id.pin_settings_payment, R.id.pin_settings_change_pin,
				R.id.pin_settings_always, R.id.pin_settings_over, R.id.pin_settings_never }) {
			// Lookups use rootView directly instead of a findView helper, so every one of these
			// ids must exist in this fragment's own layout.
			rootView.findViewById(id).setOnClickListener(this);
		}

		updatePinOptions(LorviNix.instance.profile.askPin);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pin_settings_over:
			this.applyPinFrequency("over");
			break;
		case R.id.pin_settings_always:
			this.applyPinFrequency("always");
			break;
		case R.id.pin_settings_never:
			this.applyPinFrequency("never");
			break;
		case R.id.pin_settings_set_pin:
		case R.id.pin_settings_change_pin:
			// Setting and changing the PIN both open PinActivity with "changePin" passed as the
			// string "true".
			Intent intent = new Intent(getActivity(), PinActivity.class);
			intent.putExtra("changePin", "true");
			startActivity(intent);
			break;
		case R.id.pin_settings_payment:
			((SettingsActivity) super.getActivity())
					.pushFragment(PaymentSettingsFragment.class);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((SettingsActivity) super.getActivity()).setHeaderTitle(R.string.pin_settings_title);
		((SettingsActivity) super.getActivity()).setHeaderIcon(R.drawable.fragment_header_payment);

		// Redraws at once and again 305 ms later. Any profile change made within that window after
		// resume is then shown. The Handler is created in onResume, so it posts to the main
		// thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				updatePinOptions(LorviNix.instance.profile.askPin);
			}
		}, 305);
		updatePinOptions(LorviNix.instance.profile.askPin);
	}

	private void applyPinFrequency(String freq) {
		// Tapping the option that is already chosen does nothing. For example, with askPin "over",
		// tapping over sends no intent, while tapping never opens PinActivity with changeFreq
		// "true" and freq "never". The radio images change only on a later redraw.
		if (LorviNix.instance.profile.askPin.compareTo(freq) != 0) {
			Intent intent = new Intent(getActivity(), PinActivity.class);
			intent.putExtra("changeFreq", "true");
			intent.putExtra("freq", freq);
			startActivity(intent);
		}
	}

	private void updatePinOptions(String freq) {
		// pinSet decides which group is visible. The frequency radios are touched only when a PIN
		// exists.
		boolean set = LorviNix.instance.profile.pinSet;
		if (set) {
			setGroupVisibility(1, View.VISIBLE);
			setGroupVisibility(0, View.GONE);
			// All three radios are cleared, then the one matching freq is marked. A value other
			// than always, over or never leaves all three unselected, and freq must not be null
			// because compareTo is called on it.
			for (int i = 0; i < this.frequencyOptionIds.length; i++) {
				ImageView radio = (ImageView) rootView
						.findViewById(this.frequencyOptionIds[i]);
				radio.setImageResource(R.drawable.radio_unselected);
			}

			if (freq.compareTo("always") == 0) {
				ImageView radio = (ImageView) rootView
						.findViewById(this.frequencyOptionIds[0]);
				radio.setImageResource(R.drawable.radio_selected);
			} else if (freq.compareTo("over") == 0) {
				ImageView radio = (ImageView) rootView
						.findViewById(this.frequencyOptionIds[1]);
				radio.setImageResource(R.drawable.radio_selected);
			} else if (freq.compareTo("never") == 0) {
				ImageView radio = (ImageView) rootView
						.findViewById(this.frequencyOptionIds[2]);
				radio.setImageResource(R.drawable.radio_selected);
			}
		} else {
			setGroupVisibility(0, View.VISIBLE);
			setGroupVisibility(1, View.GONE);
		}

		// After the visibility changes, the content view and then, through post, the whole root
		// are asked to lay out and redraw again.
		View changeTxtView = rootView.findViewById(R.id.pin_settings_content);
		changeTxtView.postInvalidate();
		changeTxtView.requestLayout();
		changeTxtView.post(new Runnable() {
			@Override
			public void run() {
				rootView.requestLayout();
				rootView.invalidate();
			}
		});
	}

	private void setGroupVisibility(int group, int visibility) {
		// Each id listed for the group gets the new visibility and a redraw.
		for (int id : this.visibilityGroups[group]) {
			View v = rootView.findViewById(id);
			v.setVisibility(visibility);
			v.postInvalidate();
		}
	}
}
