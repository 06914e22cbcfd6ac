/*
 * Code-entry step of phone setup. The user either validates the code they received or drops the
 * pending number to enter another. Both actions send a request with this fragment as both
 * listeners. The changeNumber flag records which request was sent, so the completion handler can
 * pick the next screen. On success the response's phone replaces the profile's and is saved; a 403
 * shows the server's message in ErrorActivity.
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
import ro.lorvinix.app.net.request.PhoneDeleteRequest;
import ro.lorvinix.app.net.request.PhoneValidationRequest;
import ro.lorvinix.app.net.response.PhoneResponse;

public class PhoneCodeFragment extends Fragment implements
		View.OnClickListener, ApiCallListener, ApiFailureListener {
	private View rootView;

	/**
	 * Set just before each request: true for a delete, false for a validation. onApiCallComplete
	 * reads it to choose the next screen.
	 */
	private boolean changeNumber = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_phone_code, container, false);

		findView(R.id.phone_code_validate).setOnClickListener(this);
		findView(R.id.phone_code_change_number).setOnClickListener(this);
		findView(R.id.v_tos).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_code_validate:
			// The code is sent exactly as typed.
			String code = ((EditText) findView(R.id.phone_code_code)).getText()
					.toString();

			changeNumber = false;
			LorviNix.instance.networkClient().execute(
					new PhoneValidationRequest(code), this, this);
			break;
		case R.id.phone_code_change_number:
			changeNumber = true;
			LorviNix.instance.networkClient().execute(new PhoneDeleteRequest(),
					this, this);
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
		((SettingsActivity) super.getActivity()).setHeaderTitle(R.string.phone_code_title);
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
		// The profile is updated and saved on both calls. Only the main-looper call moves to
		// another screen.
		LorviNix.instance.profile.phone = ((PhoneResponse) req.apiResult).phone;
		LorviNix.instance.saveProfile();
		if (!fromThread) {
			// After a delete, the user goes back to number entry. After a validation, the user
			// goes to the verified-number screen.
			if (changeNumber) {
				((SettingsActivity) super.getActivity())
						.replaceTopFragment(PhoneNumberFragment2.class);
			} else {
				((SettingsActivity) super.getActivity())
						.replaceTopFragment(PhoneVerificationFragment.class);
			}
		}
	}

	@Override
	public boolean onApiCallFailed(ApiRequest req, boolean fromThread) {
		// A main-looper 403 shows the server's message as a non-critical error and returns false. Every
		// other status returns true.
		if (req.statusCode == 403) {
			if (!fromThread) {
				// The text comes from the failed request's parsed result and is passed as the
				// "error" extra, with "critical" set to false.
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
