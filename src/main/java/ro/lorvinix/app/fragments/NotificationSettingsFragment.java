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

/**
 * Settings screen for the notification count and quiet hours. Choices are written straight into
 * the shared profile, which is saved and sent to the server in onStop.
 */
public class NotificationSettingsFragment extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		ApiCallListener, ApiFailureListener {
	private View rootView;
	private TextView notificationCountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(2130903090, container, false);

		notificationCountView = (TextView) findView(2131165391);
		notificationCountView.setText(String
				.valueOf(LorviNix.instance.profile.notifications));

		// Only one of the two radio images is marked here. The other keeps the image its layout
		// gives it.
		if (LorviNix.instance.profile.notificationQuietHours) {
			((ImageView) findView(2131165394)).setImageResource(2130837717);
		} else {
			((ImageView) findView(2131165395)).setImageResource(2130837717);
		}

		findView(2131165390).setOnClickListener(this);
		findView(2131165393).setOnClickListener(this);
		findView(R.id.disabled).setOnClickListener(this);

		((SeekBar) findView(2131165392))
				.setProgress(LorviNix.instance.profile.notifications - 1);
		((SeekBar) findView(2131165392)).setOnSeekBarChangeListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131165390:
			// Routes by phone state. Null, empty or "inactive" open number entry, "pending" opens
			// code entry and "validated" opens the verification screen. Any other state does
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
		case 2131165393:
			// Quiet hours change only in memory here. They are persisted in onStop together with
			// the count.
			LorviNix.instance.profile.notificationQuietHours = true;
			((ImageView) findView(2131165394)).setImageResource(2130837717);
			((ImageView) findView(2131165395)).setImageResource(2130837718);
			break;
		case R.id.disabled:
			LorviNix.instance.profile.notificationQuietHours = false;
			((ImageView) findView(2131165394)).setImageResource(2130837718);
			((ImageView) findView(2131165395)).setImageResource(2130837717);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// SeekBar progress starts at 0, so the stored count is progress plus one. Progress 0
		// stores 1 and progress 4 stores 5.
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
		((SettingsActivity) super.getActivity()).setHeaderTitle(2131296411);
		((SettingsActivity) super.getActivity()).setHeaderIcon(2130837623);
	}

	@Override
	public void onStop() {
		super.onStop();

		// The profile is saved locally before the update request is sent. The request's completion
		// and failure callbacks do nothing.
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
	public void onApiCallComplete(ApiRequest req, boolean cache) {
	}

	@Override
	public boolean onApiCallFailed(ApiRequest req, boolean cached) {
		return false;
	}
}
