/*
 * Screen where the user enters a phone number for the payment method and submits it to the server.
 * onCreateView pre-fills the input from the stored profile and wires the next and terms buttons.
 * Next sends a PhoneNumberRequest with this fragment as both success and failure listener. On
 * success the returned payment replaces the profile's payment, the profile is saved, and the host
 * SettingsActivity swaps this screen for VerificationFragment. The host must be a
 * SettingsActivity, since onResume and onApiCallComplete cast to it.
 */
package ro.lorvinix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.R;
import ro.lorvinix.app.activities.ErrorActivity;
import ro.lorvinix.app.activities.SettingsActivity;
import ro.lorvinix.app.activities.WebViewActivity;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.response.PaymentResponse;
import ro.lorvinix.app.net.request.PhoneNumberRequest;

public class PhoneEditFragment extends Fragment implements View.OnClickListener, ApiCallListener,
        ApiFailureListener {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_phone_edit, container, false);
        EditText phoneNumberInput = (EditText) findView(R.id.fragment_phone_edit_e_phone_number);

        // profile.payment.ctb must be non-null here; only a null phone number is tolerated, and it
        // leaves the field empty.
        if (LorviNix.instance.profile.payment.ctb.phoneNumber != null) {
            phoneNumberInput.setText(LorviNix.instance.profile.payment.ctb.phoneNumber);
        }

        findView(R.id.fragment_phone_edit_b_next).setOnClickListener(this);
        findView(R.id.v_tos).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent browserIntent;

        switch (v.getId()) {
            case R.id.v_tos:
                browserIntent = new Intent(getActivity(), WebViewActivity.class);
                // The terms page address is the TOS_CTB endpoint's string form, passed to
                // WebViewActivity under the "url" extra.
                browserIntent.putExtra("url", AppConstants.ApiEndpoint.TOS_CTB.toString());
                startActivity(browserIntent);
                break;
            case R.id.fragment_phone_edit_b_next: {
                // The text is sent as typed, with no trimming or format check; an empty field
                // sends an empty number.
                String phoneNumber = ((EditText) findView(R.id.fragment_phone_edit_e_phone_number)).getText().toString();

                ApiCallListener apiCallListener = this;
                ApiFailureListener apiFailureListener = this;

                LorviNix.instance.networkClient().sendRequest(new PhoneNumberRequest(phoneNumber), apiCallListener, apiFailureListener);
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the title and icon are set again after returning from the terms
        // or error screen; the cast fails if the host is not a SettingsActivity.
        super.onResume();

        ((SettingsActivity) super.getActivity()).setHeaderTitle(R.string.payment_method_ctb);
        ((SettingsActivity) super.getActivity()).setHeaderIcon(R.drawable.fragment_header_payment);
    }

    /**
     * Looks in the activity's view tree first and falls back to rootView. During onCreateView the
     * layout is inflated with attachToRoot false, so its views are found through rootView; if the
     * activity already holds a view with the same id, that view wins. getActivity must be
     * non-null.
     */
    private View findView(final int id) {
        View v = super.getActivity().findViewById(id);

        if (v == null) {
            v = rootView.findViewById(id);
        }

        return v;
    }

    /**
     * Any non-403 failure returns true (blocking). A main-looper 403 opens a
     * non-critical ErrorActivity with the server message and returns false.
     */
    @Override
    public boolean onApiCallFailed(final ApiRequest apiRequest, final boolean fromThread) {
        boolean blocking = false;

        if (apiRequest.statusCode != 403) {
            blocking = true;
        } else if (!fromThread) {
            // A 403 must carry an apiResult, whose message becomes the error text.
            String message = apiRequest.apiResult.message;
            Intent errorIntent = new Intent(getActivity(), ErrorActivity.class);
            errorIntent.putExtra("error", message);
            errorIntent.putExtra("critical", false);
            getActivity().startActivity(errorIntent);
        }

        return blocking;
    }

    @Override
    public void onApiCallComplete(final ApiRequest intialRequest, final boolean fromThread) {
        // The cast assumes a PhoneNumberRequest yields a PaymentResponse. The profile write and
        // save happen whatever the value of fromThread.
        final PaymentResponse paymentResponse = (PaymentResponse) intialRequest.apiResult;
        LorviNix.instance.profile.payment = paymentResponse.payment;
        LorviNix.instance.saveProfile();

        // Moves to verification only when fromThread is false.
        if (!fromThread) {
            ((SettingsActivity) super.getActivity()).replaceTopFragment(VerificationFragment.class);
        }
    }
}
