/*
 * Shows the state of the two payment methods, ctb and card, taking each one's message and colour
 * from the shared profile. A tap on the ctb row opens a screen chosen by the ctb state, while a
 * tap on the card row does nothing. The texts are set in onResume rather than onCreateView, so
 * they are redrawn from the profile each time this screen comes back to the front.
 */
package ro.lorvinix.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.activities.SettingsActivity;

public class PaymentSettingsFragment extends Fragment implements
		View.OnClickListener {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_payment_settings, container, false);

		// Both rows route to onClick, but only the ctb case acts.
		findView(R.id.payment_settings_card).setOnClickListener(this);
		findView(R.id.payment_settings_ctb).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_settings_ctb:
			// "inactive" opens PhoneEditFragment, "pending" opens VerificationFragment and
			// "validated" opens PhoneNumberFragment. Any other state leaves the screen as it is.
			if (LorviNix.instance.profile.payment.ctb.state.compareTo("inactive") == 0) {
				((SettingsActivity) super.getActivity())
						.pushFragment(PhoneEditFragment.class);
			} else if (LorviNix.instance.profile.payment.ctb.state
					.compareTo("pending") == 0) {
				((SettingsActivity) super.getActivity())
						.pushFragment(VerificationFragment.class);
			} else if (LorviNix.instance.profile.payment.ctb.state
					.compareTo("validated") == 0) {
				((SettingsActivity) super.getActivity())
						.pushFragment(PhoneNumberFragment.class);
			}
			break;
		case R.id.payment_settings_card:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((SettingsActivity) super.getActivity()).setHeaderTitle(R.string.payment_settings_title);
		((SettingsActivity) super.getActivity()).setHeaderIcon(R.drawable.fragment_header_payment);

		TextView payment_phone = (TextView) findView(R.id.payment_settings_ctb_text);
		payment_phone.setText(LorviNix.instance.profile.payment.ctb.message);
		// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named colour and throws
		// IllegalArgumentException for anything else, so the profile's colour strings must use one
		// of these forms.
		payment_phone.setTextColor(Color
				.parseColor(LorviNix.instance.profile.payment.ctb.color));

		TextView payment_card = (TextView) findView(R.id.payment_settings_card_text);
		payment_card.setText(LorviNix.instance.profile.payment.card.message);
		payment_card.setTextColor(Color
				.parseColor(LorviNix.instance.profile.payment.card.color));
	}

	// Looks in the activity first, then in this fragment's own layout.
	private View findView(int id) {
		View v = getActivity().findViewById(id);
		if (v == null) {
			v = rootView.findViewById(id);
		}

		return v;
	}
}
