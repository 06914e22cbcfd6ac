/*
 * Shows and edits the notification settings held on the shared LorviNix profile. A seek bar sets
 * the notification count, and a pair of radio images turns quiet hours on or off. A phone row
 * opens one of three phone screens, chosen by the phone's state. Each change is written into the
 * profile as soon as the user makes it, but nothing is stored or sent until onStop, which saves
 * the profile and then runs a NotificationsUpdateRequest with this fragment as both listeners.
 */
package ro.lorvinix.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.R;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.activities.SettingsActivity;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.NotificationsUpdateRequest;

public class NotificationSettingsFragment extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		ApiCallListener, ApiFailureListener {
	private View rootView;
	private TextView notificationCountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView has to be assigned before any findView call, because findView falls back to it
		// when the activity has no view with the requested id.
		rootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);

		notificationCountView = (TextView) findView(R.id.notification_settings_count);
		notificationCountView.setText(String
				.valueOf(LorviNix.instance.profile.notifications));

		// Only the radio that matches the profile is marked here. The other one keeps whatever
		// image the layout gives it.
		if (LorviNix.instance.profile.notificationQuietHours) {
			((ImageView) findView(R.id.notification_settings_quiet_on_radio)).setImageResource(R.drawable.radio_selected);
		} else {
			((ImageView) findView(R.id.notification_settings_quiet_off_radio)).setImageResource(R.drawable.radio_selected);
		}

		findView(R.id.notification_settings_phone).setOnClickListener(this);
		findView(R.id.notification_settings_quiet_on).setOnClickListener(this);
		// The view with id disabled acts as the quiet-hours-off choice in onClick.
		findView(R.id.disabled).setOnClickListener(this);

		((SeekBar) findView(R.id.notification_settings_seekbar))
				.setProgress(LorviNix.instance.profile.notifications - 1);
		((SeekBar) findView(R.id.notification_settings_seekbar)).setOnSeekBarChangeListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notification_settings_phone:
			// A null, empty or "inactive" state opens number entry, "pending" opens code entry,
			// and "validated" opens the verified-number screen. Any other state makes the tap do
			// nothing.
			if (LorviNix.instance.profile.phone.state == null
					|| LorviNix.instance.profile.phone.state.compareTo("") == 0
					|| LorviNix.instance.profile.phone.state.compareTo("inactive") == 0) {
				((SettingsActivity) super.getActivity())
						.pushFragment(PhoneNumberFragment2.class);
			} else if (LorviNix.instance.profile.phone.state.compareTo("pending") == 0) {
				((SettingsActivity) super.getActivity())
						.pushFragment(PhoneCodeFragment.class);
			} else if (LorviNix.instance.profile.phone.state
					.compareTo("validated") == 0) {
				((SettingsActivity) super.getActivity())
						.pushFragment(PhoneVerificationFragment.class);
			}
			break;
		case R.id.notification_settings_quiet_on:
			// Only the profile flag and the two radio images change here. The new value is sent
			// with the rest of the settings in onStop.
			LorviNix.instance.profile.notificationQuietHours = true;
			((ImageView) findView(R.id.notification_settings_quiet_on_radio)).setImageResource(R.drawable.radio_selected);
			((ImageView) findView(R.id.notification_settings_quiet_off_radio)).setImageResource(R.drawable.radio_unselected);
			break;
		case R.id.disabled:
			LorviNix.instance.profile.notificationQuietHours = false;
			((ImageView) findView(R.id.notification_settings_quiet_on_radio)).setImageResource(R.drawable.radio_unselected);
			((ImageView) findView(R.id.notification_settings_quiet_off_radio)).setImageResource(R.drawable.radio_selected);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for both user drags and programmatic changes, since fromUser is ignored. Progress 0
		// stores a count of 1.
		LorviNix.instance.profile.notifications = progress + 1;
		notificationCountView.setText(String
				.valueOf(LorviNix.instance.profile.notifications));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onResume() {
		super.onResume();
		((SettingsActivity) super.getActivity()).setHeaderTitle(R.string.notification_settings_title);
		((SettingsActivity) super.getActivity()).setHeaderIcon(R.drawable.fragment_header_notifications);
	}

	@Override
	public void onStop() {
		super.onStop();

		// The profile is saved locally before the update request is handed to the network client.
		LorviNix.instance.saveProfile();
		LorviNix.instance.networkClient().execute(new NotificationsUpdateRequest(),
				this, this);
	}

	// Looks in the activity first, then in this fragment's own layout.
	private View findView(int id) {
		View v = getActivity().findViewById(id);
		if (v == null) {
			v = rootView.findViewById(id);
		}

		return v;
	}

	@Override
	public void onApiCallComplete(ApiRequest req, boolean fromThread) {
	}

	/**
	 * Returns false for every failed request, whatever its status.
	 */
	@Override
	public boolean onApiCallFailed(ApiRequest req, boolean fromThread) {
		return false;
	}
}
