/*
 * Collects the first registration step (email, password, names, birth date and sex), registers the
 * user, loads the account and moves on. register locks the UI and sends a RegisterRequest. A
 * successful reply stores the shared secret in memory and in preferences, saves the onboarding
 * coachmark data and sends an AccountInfoRequest. That second reply fills and saves the app
 * profile, unlocks the UI and opens NewsActivity or ViewOffersActivity, depending on the news flag
 * from the first reply. Failures unlock the UI and show the server message.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Calendar;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.model.UserProfile;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.AccountInfoRequest;
import ro.lorvinix.app.net.request.RegisterRequest;
import ro.lorvinix.app.net.response.ProfileResponse;
import ro.lorvinix.app.net.response.SessionConfigResponse;
import ro.lorvinix.app.views.ErrorToastView;
import ro.lorvinix.app.views.RegularTextView;

public class RegisterStepOneActivity extends Activity implements View.OnClickListener, ApiCallListener, ApiFailureListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers itself as the current activity; onResume repeats this each time the screen
		// returns.
		application = (LorviNix) getApplication();
		application.currentActivity = this;

		setContentView(R.layout.activity_register_step_one);

		findViewById(R.id.male).setOnClickListener(this);
		findViewById(R.id.female).setOnClickListener(this);
		findViewById(R.id.dob).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);

		// The picker opens on the current date every time, because these fields are set only here
		// and not after a pick.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onResume() {
		super.onResume();

		overridePendingTransition(0, 0);

		application.currentActivity = this;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void register() {
		// While locked, onClick ignores every tap, including register, so this screen cannot send
		// a second request before a reply unlocks it.
		lockUi();

		UserProfile profile = new UserProfile();
		profile.email = ((EditText) findViewById(R.id.email)).getText().toString();
		profile.password = ((EditText) findViewById(R.id.password)).getText().toString();
		profile.firstName = ((EditText) findViewById(R.id.firstName)).getText().toString();
		profile.lastName = ((EditText) findViewById(R.id.lastName)).getText().toString();
		// The dob text is sent exactly as the view holds it, and sex stays null if neither button
		// was tapped.
		profile.dob = ((TextView) findViewById(R.id.dob)).getText().toString();
		profile.sex = sex;
		RegisterRequest registerRequest = new RegisterRequest(profile);

		LorviNix.instance.networkClient().send(registerRequest, this, this);
	}

	@Override
	public void onApiCallComplete(ApiRequest apiRequest, boolean fromThread) {
		if (fromThread) {
			return;
		}

		if (apiRequest.request instanceof RegisterRequest) {
			SessionConfigResponse response = (SessionConfigResponse) apiRequest.apiResult;

			// Success needs both a status below 300 and a shared_secret; a reply without a secret
			// goes to the error branch.
			if (apiRequest.statusCode < 300 && response.shared_secret != null) {
				application.lorviNixSharedApiSecret = response.shared_secret;

				// commit writes synchronously, so the secret is stored before the follow-up
				// request is sent.
				application.getSharedPreferences("LorviNix", Activity.MODE_PRIVATE).edit()
						.putString("lorviNixSharedApiSecret", response.shared_secret).commit();

				// Any non-zero news value sends the user to NewsActivity once the account info
				// arrives.
				if (response.news != 0) {
					news = true;
				}

				LorviNix.instance.installData.coachmarks.onboarding = response.onboarding;
				LorviNix.instance.saveInstallData();

				LorviNix.instance.networkClient().send(new AccountInfoRequest(), this, this);
			} else {
				// Unlocks so the form can be corrected; a message is shown only when the reply
				// carried a result body.
				unlockUi();

				if (apiRequest.apiResult != null) {
					Crouton.show(this, new ErrorToastView(this, apiRequest.apiResult.message));
				}
			}
		} else if (apiRequest.request instanceof AccountInfoRequest) {
			ProfileResponse response = (ProfileResponse) apiRequest.apiResult;

			LorviNix.instance.profile.loggedIn = true;
			LorviNix.instance.profile.firstName = response.firstName;
			LorviNix.instance.profile.lastName = response.lastName;
			LorviNix.instance.profile.notifications = response.ppd;
			LorviNix.instance.profile.notificationQuietHours = response.quietHours;
			LorviNix.instance.profile.pinSet = response.pinSet;
			LorviNix.instance.profile.askPin = response.askPin;

			long now = System.currentTimeMillis();
			LorviNix.instance.profile.lastPhotoUpdate = now;
			// The ts parameter gives the photo URL a new value on each load: the URL with "?ts="
			// and the current milliseconds appended.
			LorviNix.instance.profile.photo = response.photo == null ? null : response.photo + "?ts=" + String.valueOf(now);

			LorviNix.instance.profile.lorvinixPoints = response.lorvinixPoints;
			// Only an fbMerged value of 1 counts as linked.
			LorviNix.instance.profile.linkedWithFacebook = response.fbMerged == 1;
			LorviNix.instance.profile.developerTools = response.developerTools;
			LorviNix.instance.profile.payment = response.payment;
			LorviNix.instance.profile.phone = response.phone;
			LorviNix.instance.saveProfile();

			// The UI stays locked across both requests and unlocks only here, just before the
			// screen leaves.
			unlockUi();

			switchToNextActivity();
		}
	}

	@Override
	public boolean onApiCallFailed(ApiRequest apiRequest, boolean fromThread) {
		// handled is true only when there is no apiResult. When there is one and the call is not
		// from the worker thread, its message is shown instead.
		boolean handled = false;

		if (!fromThread) {
			unlockUi();
		}

		if (apiRequest.apiResult == null) {
			handled = true;
		} else if (!fromThread) {
			Crouton.show(this, new ErrorToastView(this, apiRequest.apiResult.message));
		}

		return handled;
	}

	private void switchToNextActivity() {
		Intent intent;

		if (news == true) {
			intent = new Intent(this, NewsActivity.class);
		} else {
			intent = new Intent(this, ViewOffersActivity.class);
		}

		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and removes the
		// activities above it; this screen then finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		LorviNix.instance.onStartActivity(this);
	}

	@Override
	public void onStop() {
		LorviNix.instance.onStopActivity(this);
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		if (uiLocked) {
			return;
		}

		switch (view.getId()) {
		// The two sex buttons work as a pair: the chosen one is highlighted, the other is greyed,
		// and sex becomes "m" or "f".
		case R.id.male:
			setEnabledEntry(findViewById(R.id.male));
			setDisabledEntry(findViewById(R.id.female));
			sex = "m";
			break;

		case R.id.female:
			setEnabledEntry(findViewById(R.id.female));
			setDisabledEntry(findViewById(R.id.male));
			sex = "f";
			break;

		case R.id.dob:
			showPicker();
			break;

		case R.id.register:
			register();
			break;
		}
	}

	private void setEnabledEntry(View view) {
		RegularTextView entry = (RegularTextView) view;
		// Highlighting either choice also recolours the sex label, which no code here sets back.
		entry.setBackgroundColor(getResources().getColor(R.color.brand2));
		entry.setTextColor(getResources().getColor(R.color.white));
		((RegularTextView) findViewById(R.id.sexLabel)).setTextColor(getResources().getColor(R.color.brand2));
	}

	private void setDisabledEntry(View view) {
		RegularTextView entry = (RegularTextView) view;
		entry.setBackgroundColor(getResources().getColor(R.color.background_light_grey));
		entry.setTextColor(getResources().getColor(R.color.darkGray));
	}

	private int mYear;
	private int mMonth;
	private int mDay;

	private LorviNix application;

	private boolean news = false;

	private volatile boolean uiLocked = false;

	private String sex = null;

	private void showPicker() {
		new DatePickerDialog(this, onDateSetListener, mYear, mMonth, mDay).show();
	}

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months start at zero, hence the +1, and parts are not zero-padded, so
			// year 1990, month index 2 and day 5 give "1990-3-5".
			setBirthday(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth));
		}
	};

	private void setBirthday(String birthdate) {
		TextView date = (TextView) findViewById(R.id.dob);

		date.setText(birthdate);
		date.setTextColor(getResources().getColor(R.color.brand2));
	}

	private void lockUi() {
		uiLocked = true;
	}

	private void unlockUi() {
		uiLocked = false;
	}
}
