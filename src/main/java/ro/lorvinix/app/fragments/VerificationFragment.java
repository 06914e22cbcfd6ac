/*
 * Screen where the user types the security code for the phone-number payment method, or drops the
 * number and starts over. Next sends a CtbValidateRequest with the typed code and delete sends a
 * CtbDeleteRequest; the popOnSuccess flag, set just before each send, tells onApiCallComplete
 * which one finished. Success stores the returned payment in the profile and saves it.
 * SettingsActivity then shows PhoneNumberFragment after validation or PhoneEditFragment after
 * deletion. The terms link opens the CTB terms page in WebViewActivity.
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
import ro.lorvinix.app.net.request.CtbDeleteRequest;
import ro.lorvinix.app.net.request.CtbValidateRequest;

public class VerificationFragment extends Fragment implements View.OnClickListener, ApiCallListener, ApiFailureListener {
    private View rootView;
    /**
     * True means the last request sent was a delete, false a validation; here neither value pops
     * the screen.
     */
    private boolean popOnSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verification, container, false);
        findView(R.id.fragment_verification_b_next).setOnClickListener(this);
        findView(R.id.fragment_verification_b_delete).setOnClickListener(this);
        findView(R.id.v_tos).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent browserIntent;

        switch (v.getId()) {
            case R.id.v_tos:
                browserIntent = new Intent(getActivity(), WebViewActivity.class);
                browserIntent.putExtra("url", AppConstants.ApiEndpoint.TOS_CTB.toString());
                startActivity(browserIntent);
                break;
            case R.id.fragment_verification_b_next: {
                // The code is sent exactly as typed; no length or digit check happens before the
                // request.
                String securityCode = ((EditText) findView(R.id.fragment_verification_e_security_code)).getText().toString();

                ApiCallListener apiCallListener = this;
                ApiFailureListener apiFailureListener = this;
                // Set before sending so that a successful reply routes to PhoneNumberFragment.
                popOnSuccess = false;

                LorviNix.instance.networkClient().sendRequest(new CtbValidateRequest(securityCode), apiCallListener, apiFailureListener);
                break;
            }
            case R.id.fragment_verification_b_delete: {
                ApiCallListener apiCallListener = this;
                ApiFailureListener apiFailureListener = this;
                // Marks a delete so that a successful reply sends the user back to
                // PhoneEditFragment to enter a new number.
                popOnSuccess = true;

                LorviNix.instance.networkClient().sendRequest(new CtbDeleteRequest(), apiCallListener, apiFailureListener);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, setting the title and icon in the host's header again; the cast
        // fails if the host is not a SettingsActivity.
        super.onResume();

        ((SettingsActivity) super.getActivity()).setHeaderTitle(R.string.payment_method_ctb);
        ((SettingsActivity) super.getActivity()).setHeaderIcon(R.drawable.fragment_header_payment);
    }

    /**
     * Activity views take priority; before the layout is attached, ids resolve through rootView.
     * getActivity must be non-null.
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
        // Both CtbValidateRequest and CtbDeleteRequest are assumed to yield a PaymentResponse; the
        // profile is saved whatever the value of fromThread.
        final PaymentResponse paymentResponse = (PaymentResponse) intialRequest.apiResult;
        LorviNix.instance.profile.payment = paymentResponse.payment;
        LorviNix.instance.saveProfile();

        // Navigates only when fromThread is false. Both branches replace this screen rather than
        // popping it.
        if (!fromThread) {
            // Example: a validation succeeds with popOnSuccess false, so PhoneNumberFragment is
            // shown and reads its number from the profile just saved.
            if (popOnSuccess) {
                ((SettingsActivity) super.getActivity()).replaceTopFragment(PhoneEditFragment.class);
            } else {
                ((SettingsActivity) super.getActivity()).replaceTopFragment(PhoneNumberFragment.class);
            }
        }
    }
}
