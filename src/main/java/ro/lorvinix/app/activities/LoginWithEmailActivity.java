/*
 * The email and password login screen. login() locks the UI and sends a LoginRequest built from
 * the two text fields. The config reply stores the shared secret, news flag and onboarding
 * setting, then sends an AccountInfoRequest. That request's reply fills the shared profile and
 * opens the next screen. uiLocked turns clicks into no-ops while the chain runs. It is cleared
 * when the secret is missing, on a main-looper failure, or after the profile is saved. Back,
 * forgot password and terms are handled by the same click handler.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.norsalin.neoreadersdk.R;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.request.AccountInfoRequest;
import ro.lorvinix.app.net.request.LoginRequest;
import ro.lorvinix.app.net.response.AppConfigResponse;
import ro.lorvinix.app.net.response.ProfileResponse;
import ro.lorvinix.app.views.ErrorToastView;

public class LoginWithEmailActivity extends Activity implements OnClickListener, ApiCallListener,
        ApiFailureListener {

	
	/**
	 * Becomes true when the config reply's news value is nonzero. It then routes to NewsActivity
	 * instead of ViewOffersActivity.
	 */
	private boolean news = false;
    /**
     * Volatile, so a write on one thread is seen by reads on another.
     */
    private volatile boolean uiLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_login);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_balata_lorvinix_login).setOnClickListener(this);
        findViewById(R.id.tv_login_lorvinix_forgotPassword).setOnClickListener(this);
        findViewById(R.id.tv_balata_mention_tos).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);

        // Registers this as the app's current activity on every resume.
        LorviNix.instance.currentActivity = this;
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Handles both replies of the login chain. Worker-thread calls are ignored.
	 */
	@Override
	public void onApiCallComplete(ApiRequest request, boolean fromThread) {

		if (!fromThread) {
            if (request.request instanceof LoginRequest) {
                AppConfigResponse appConfig = (AppConfigResponse) request.apiResult;
                String lorviNixShared = appConfig.shared_secret;
                int news = appConfig.news;
                // Without a secret, no account request is sent and the lock is released, so the
                // user can press login again.
                if (lorviNixShared != null) {

                    LorviNix.instance.lorviNixSharedApiSecret = lorviNixShared;
                    // Uses the same preference file and key as the Facebook path. commit() writes
                    // synchronously.
                    LorviNix.instance.getSharedPreferences("LorviNix", Context.MODE_PRIVATE).edit()
                            .putString("lorviNixSharedApiSecret", lorviNixShared).commit();
                    // Any nonzero value selects the news screen; 0 leaves the flag unchanged.
                    if (news != 0) {
                        this.news = true;
                    }
                    LorviNix.instance.installData.coachmarks.onboarding = ((AppConfigResponse) request.apiResult).onboarding;
                    LorviNix.instance.saveInstallData();

                    // This activity is passed as both listeners, so the account reply and any
                    // failure come back here.
                    LorviNix.instance.networkClient().execute(new AccountInfoRequest(), this, this);
                } else {
                    unlockUi();
                }

            } else if (request.request instanceof AccountInfoRequest) {
                ProfileResponse userInfo = (ProfileResponse) request.apiResult;

                LorviNix.instance.profile.loggedIn = true;
                LorviNix.instance.profile.firstName = userInfo.firstName;
                LorviNix.instance.profile.lastName = userInfo.lastName;
                LorviNix.instance.profile.notifications = userInfo.ppd;
                LorviNix.instance.profile.notificationQuietHours = userInfo.quietHours;
                LorviNix.instance.profile.pinSet = userInfo.pinSet;
                LorviNix.instance.profile.askPin = userInfo.askPin;

                long now = System.currentTimeMillis();
                LorviNix.instance.profile.lastPhotoUpdate = now;
                // Appends the shared timestamp, e.g. now = 5000 turns "pic.jpg" into
                // "pic.jpg?ts=5000". A null photo stays null.
                LorviNix.instance.profile.photo = userInfo.photo == null ? null : userInfo.photo + "?ts=" + String.valueOf(now);

                LorviNix.instance.profile.lorvinixPoints = userInfo.lorvinixPoints;
                // Only an fbMerged value of exactly 1 marks the profile as linked.
                LorviNix.instance.profile.linkedWithFacebook = userInfo.fbMerged == 1;
                LorviNix.instance.profile.developerTools = userInfo.developerTools;

                LorviNix.instance.profile.payment = userInfo.payment;
                LorviNix.instance.profile.phone= userInfo.phone;
                
                // The profile is saved and the lock released before navigating.
                // switchToNextActivity then finishes this screen.
                LorviNix.instance.saveProfile();
                
                unlockUi();

                switchToNextActivity();

            }
        }
    }

    /**
     * Only a main-looper failure clears the lock and shows the server message. Returns true when
     * the failure carries no apiResult, and false otherwise.
     */
    @Override
    public boolean onApiCallFailed(ApiRequest request, boolean fromThread) {
        // Writes the flag directly, which is all unlockUi does here, since this screen has no
        // button to re-enable.
        if (!fromThread) {
            uiLocked = false;
        }

        // A failure without an apiResult has no server message, so it returns before the toast.
        if (request.apiResult == null) {
            return true;
        }

        if (!fromThread) {
            Crouton.show(this, new ErrorToastView(this, request.apiResult.message));
        }

        return false;
    }

	@Override
    public void onClick(View v) {
        if (uiLocked) {
            return;
        }
        // Every click that gets past the lock first hides the soft keyboard, including back and
        // the link texts.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.btn_balata_lorvinix_login:
                login();
                break;
            case R.id.tv_login_lorvinix_forgotPassword:
                forgotPassword();
                break;
            case R.id.tv_balata_mention_tos:
                tos();
                break;
        }
    }

    private void login() {
        lockUi();

        // Both fields are read at click time and sent unchanged in the request.
        EditText temp = (EditText) findViewById(R.id.et_login_email);
        String email = temp.getText().toString();

        temp = (EditText) findViewById(R.id.et_login_password);
        String password = temp.getText().toString();

        LorviNix.instance.networkClient().execute(new LoginRequest(email, password), this, this);
    }

    private void forgotPassword() {
        // Opens the password reset page through ACTION_VIEW, so the system picks an app to show
        // it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/forgotPassword")));
    }

    private void tos() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", AppConstants.ApiEndpoint.TOS_APP.toString());
        startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task. finish()
     * keeps this screen off the back stack.
     */
    private void switchToNextActivity() {
        Intent intent;
        if (this.news) {
            intent = new Intent(this, NewsActivity.class);
        } else {
            intent = new Intent(this, ViewOffersActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Only sets the flag. onClick checks it before doing anything.
     */
    private void lockUi() {
        uiLocked = true;
    }

    private void unlockUi() {
        uiLocked = false;
    }

}
