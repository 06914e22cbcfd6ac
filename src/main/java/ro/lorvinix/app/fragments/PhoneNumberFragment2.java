/*
 * Number-entry step of phone setup. The field is filled in beforehand with the profile's phone
 * number when there is one. Submitting sends a PhoneSubmitRequest with this fragment as both
 * listeners. On success the response's phone replaces the profile's, the profile is saved, and the
 * screen moves on to code entry. A 403 shows the server's message in a non-critical ErrorActivity.
 */
package ro.lorvinix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.activities.ErrorActivity;
import ro.lorvinix.app.activities.SettingsActivity;
import ro.lorvinix.app.activities.WebViewActivity;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.PhoneSubmitRequest;
import ro.lorvinix.app.net.response.PhoneResponse;

public class PhoneNumberFragment2 extends Fragment implements
		View.OnClickListener, ApiCallListener, ApiFailureListener {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_phone_number2, container, false);

		EditText phoneNumberEditText = (EditText) findView(R.id.phone_number2_number);
		// A null number leaves the field as the layout defines it.
		if (LorviNix.instance.profile.phone.number != null) {
			phoneNumberEditText.setText(LorviNix.instance.profile.phone.number);
		}

		findView(R.id.phone_number2_submit).setOnClickListener(this);
		findView(R.id.v_tos).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_number2_submit:
			// The number is sent exactly as typed.
			String number = ((EditText) findView(R.id.phone_number2_number)).getText()
					.toString();
			LorviNix.instance.networkClient().execute(
					new PhoneSubmitRequest(number), this, this);
			break;
		case R.id.v_tos:
			// Opens the phone terms page in WebViewActivity, passing its URL as the "url" extra.
			Intent tosIntent = new Intent(getActivity(), WebViewActivity.class);
			tosIntent.putExtra("url", AppConstants.Urls.TOS_PHONE.toString());
			startActivity(tosIntent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((SettingsActivity) super.getActivity()).setHeaderTitle(R.string.phone_number_title);
		((SettingsActivity) super.getActivity()).setHeaderIcon(R.drawable.fragment_header_phone);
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
		// The profile is updated and saved on both calls. Only the main-looper call replaces
		// this screen with code entry.
		LorviNix.instance.profile.phone = ((PhoneResponse) req.apiResult).phone;
		LorviNix.instance.saveProfile();
		if (!fromThread) {
			((SettingsActivity) super.getActivity())
					.replaceTopFragment(PhoneCodeFragment.class);
		}
	}

	@Override
	public boolean onApiCallFailed(ApiRequest req, boolean fromThread) {
		// A main-looper 403 shows the server's message as a non-critical error and returns false. Every
		// other status returns true.
		if (req.statusCode == 403) {
			if (!fromThread) {
				// The server's message from the parsed result becomes the "error" extra for
				// ErrorActivity.
				String msg = req.apiResult.message;

				Intent intent = new Intent(getActivity(), ErrorActivity.class);
				intent.putExtra("error", msg);
				intent.putExtra("critical", false);
				getActivity().startActivity(intent);
			}
		} else {
			return true;
		}

		return false;
	}
}
