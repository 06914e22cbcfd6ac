/*
 * The welcome screen: it offers email login, registration and the privacy page, and it runs the
 * whole Facebook login path up to a logged-in profile. Facebook session changes arrive in
 * LifecycleHelperCallback. It makes sure the session holds the PERMISSIONS read permissions, then
 * sends the access token as a FacebookLoginRequest. onApiCallComplete takes that reply, stores the
 * shared API secret and sends an AccountInfoRequest. The reply to that request fills
 * LorviNix.instance.profile and moves on to the next screen. While the chain runs, uiLocked turns
 * button clicks into no-ops. Each lifecycle method is also forwarded to UiLifecycleHelper, so the
 * Facebook SDK sees the activity's state and results.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Arrays;
import java.util.List;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import de.norsalin.neoreadersdk.R;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.request.AccountInfoRequest;
import ro.lorvinix.app.net.request.FacebookLoginRequest;
import ro.lorvinix.app.net.response.AppConfigResponse;
import ro.lorvinix.app.net.response.ProfileResponse;
import ro.lorvinix.app.views.ErrorToastView;

/**
 * Implements both listener types, so it passes itself as the success and the failure listener to
 * networkClient().execute.
 */
public class LoginActivity extends Activity implements OnClickListener, ApiCallListener, ApiFailureListener {

    /**
     * A session must hold these before its token is sent. They are checked with containsAll, so
     * order and extra grants don't matter.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday");
    private UiLifecycleHelper facebookLifecycleHelper;
    private View facebookLoginButton;
    /**
     * Set to true when the config reply has a nonzero news value, and never reset here. In
     * switchToNextActivity it picks NewsActivity over ViewOffersActivity.
     */
    private boolean news = false;

    /**
     * Volatile, so a write on one thread is seen by reads on another.
     */
    private volatile boolean uiLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper routes Facebook session status changes to LifecycleHelperCallback. It must
        // exist before onCreate is forwarded to it on the next line.
        facebookLifecycleHelper = new UiLifecycleHelper(this, new LifecycleHelperCallback());
        facebookLifecycleHelper.onCreate(savedInstanceState);


        setContentView(R.layout.activity_welcome);

        facebookLoginButton = findViewById(R.id.btn_balata_fb);
        facebookLoginButton.setOnClickListener(this);

        findViewById(R.id.btn_balata_lorvinix_login).setOnClickListener(this);
        findViewById(R.id.btn_balata_lorvinix_register).setOnClickListener(this);

        findViewById(R.id.tv_balata_mention_privacy).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
        facebookLifecycleHelper.onResume();

        // Registers this as the app's current activity each time it comes to the front.
        LorviNix.instance.currentActivity = this;
    }

    @Override
    public void onPause() {
        facebookLifecycleHelper.onPause();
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
        facebookLifecycleHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result lets the Facebook SDK finish a login or permission dialog it
        // started. The outcome then reaches LifecycleHelperCallback.
        facebookLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Handles both replies of the login chain. Worker-thread calls are ignored.
	 */
	@Override
	public void onApiCallComplete(ApiRequest request, boolean fromThread) {

		if (!fromThread) {
            if (request.request instanceof FacebookLoginRequest) {

                // The Facebook login reply carries app configuration: the shared secret, the news
                // flag and the onboarding coachmark setting.
                AppConfigResponse appConfig = (AppConfigResponse) request.apiResult;
                String lorviNixShared = appConfig.shared_secret;
                int news = appConfig.news;
                // Without a shared secret the chain stops here, no account request is sent, and
                // the UI is unlocked.
                if (lorviNixShared != null) {

                    LorviNix.instance.lorviNixSharedApiSecret = lorviNixShared;
                    // The secret is kept in the "LorviNix" preferences so it survives restarts.
                    // commit() writes it synchronously.
                    LorviNix.instance.getSharedPreferences("LorviNix", Context.MODE_PRIVATE).edit()
                            .putString("lorviNixSharedApiSecret", lorviNixShared).commit();
                    // Any nonzero value, such as 1 or -1, sends the user to NewsActivity later. A
                    // value of 0 leaves the field unchanged.
                    if (news != 0) {
                        this.news = true;
                    }
                    // The onboarding setting is written into install data and saved at once.
                    LorviNix.instance.installData.coachmarks.onboarding = ((AppConfigResponse) request.apiResult).onboarding;
                    LorviNix.instance.saveInstallData();

                    // Passed with a failure listener, like the login request itself.
                    LorviNix.instance.networkClient().execute(new AccountInfoRequest(), this, this);
                } else {
                    unlockUi();
                }
            } else if (request.request instanceof AccountInfoRequest) {

                // Copies each server field of the account reply onto the shared profile, which
                // other screens read.
                ProfileResponse userInfo = (ProfileResponse) request.apiResult;

                LorviNix.instance.profile.loggedIn = true;
                LorviNix.instance.profile.firstName = userInfo.firstName;
                LorviNix.instance.profile.lastName = userInfo.lastName;
                LorviNix.instance.profile.notifications = userInfo.ppd;
                LorviNix.instance.profile.notificationQuietHours = userInfo.quietHours;
                LorviNix.instance.profile.pinSet = userInfo.pinSet;
                LorviNix.instance.profile.askPin = userInfo.askPin;

                // The same timestamp goes into lastPhotoUpdate and into a ts query parameter, so
                // the photo URL changes on every login. For example, with now = 5000, "pic.jpg"
                // becomes "pic.jpg?ts=5000", while a null photo stays null.
                long now = System.currentTimeMillis();
                LorviNix.instance.profile.lastPhotoUpdate = now;
                LorviNix.instance.profile.photo = userInfo.photo == null ? null : userInfo.photo + "?ts=" + String.valueOf(now);
                LorviNix.instance.profile.lorvinixPoints = userInfo.lorvinixPoints;
                // Only an fbMerged value of 1 counts as linked; 0, 2 or any other value gives
                // false.
                LorviNix.instance.profile.linkedWithFacebook = userInfo.fbMerged == 1;
                LorviNix.instance.profile.developerTools = userInfo.developerTools;

                LorviNix.instance.profile.payment = userInfo.payment;
                LorviNix.instance.profile.phone= userInfo.phone;
                
                // The profile is saved before navigating, so the next screen finds it already
                // stored.
                LorviNix.instance.saveProfile();

                // switchToNextActivity finishes this activity. The following unlockUi still resets
                // the flag and re-enables the button.
                switchToNextActivity();
                unlockUi();
            }
        }
    }

    /**
     * Only a main-looper failure unlocks the UI and shows the server message. A worker-thread
     * FacebookLoginRequest failure closes the open session instead. Returns true when the failure
     * carries no apiResult, and false otherwise.
     */
    @Override
    public boolean onApiCallFailed(ApiRequest request, boolean fromThread) {

        if (!fromThread) {
            unlockUi();
        } else if (request.request instanceof FacebookLoginRequest) {
            Session facebookSession = Session.getActiveSession();
            if (facebookSession != null && facebookSession.isOpened()) {
                facebookSession.close();
            }
        }

        // A failure without an apiResult has no server message to show, so the method returns
        // before the toast.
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
        // Only LifecycleHelperCallback calls lockUi, so this check blocks clicks while the
        // Facebook chain is running.
        if (uiLocked) {
            return;
        }
		
        switch (v.getId()) {
            case R.id.btn_balata_lorvinix_register:
                register();
                break;
            case R.id.btn_balata_lorvinix_login:
                login();
                break;
            case R.id.btn_balata_fb:
                loginActionFB();
                break;
            case R.id.tv_balata_mention_tos:
                tos();
                break;
            case R.id.tv_balata_mention_privacy:
                privacy();
                break;
        }
    }

    private void login() {
        startActivity(new Intent(this, LoginWithEmailActivity.class));
    }

    /**
     * The token comes from a session that already holds every entry in PERMISSIONS. The reply
     * returns to onApiCallComplete or onApiCallFailed.
     */
    private void loginWithFacebook(String token) {
        LorviNix.instance.networkClient().execute(new FacebookLoginRequest(token), this, this);
    }

    private void register() {
        startActivity(new Intent(this, RegisterStepOneActivity.class));
    }

    private void tos() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", AppConstants.ApiEndpoint.TOS_APP.toString());
        startActivity(intent);
    }

    private void privacy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", AppConstants.ApiEndpoint.PRIVACY.toString());
        startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task and drops the
     * activities above it. finish() removes this screen, so back does not return to it.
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
     * Besides setting the flag, this disables the Facebook button. The null check covers calls
     * made before onCreate has found the button.
     */
    private void lockUi() {
        if (facebookLoginButton != null) {
            facebookLoginButton.setClickable(false);
        }

        uiLocked = true;
    }

    private void unlockUi() {
        if (facebookLoginButton != null) {
            facebookLoginButton.setClickable(true);
        }

        uiLocked = false;
    }

    /**
     * Ensures an active session exists, opens it with the login UI if it is not open yet, then
     * refreshes permissions. The results come back through LifecycleHelperCallback.
     */
    private void loginActionFB() {


        Session facebookSession = Session.getActiveSession();
        if (facebookSession == null) {
            facebookSession = createSession();
        }

        if (!facebookSession.isOpened()) {
            restoreSession();
        }

        // The active session is read again here because restoreSession's openActiveSession can
        // install a different session than the one held above.
        Session.getActiveSession().refreshPermissions();
    }


    /**
     * The new session is registered as active, so later getActiveSession calls return it.
     */
    private Session createSession() {
        Session session = new Session.Builder(this).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
        Session.setActiveSession(session);

        return session;
    }


    /**
     * openActiveSession with allowLoginUI set to true may show the Facebook login. The method
     * returns true when a session comes back and false on null.
     */
    private boolean restoreSession() {
        Session session = Session.openActiveSession(this, true, null);

        if (session != null) {
            Session.getActiveSession().refreshPermissions();
            return true;
        }

        return false;
    }

    /**
     * Each status change locks the UI first. The usual path is OPENED, which refreshes
     * permissions, then OPENED_TOKEN_UPDATED, which either sends the login request or asks for the
     * missing permissions; that grant leads to another token update.
     */
    class LifecycleHelperCallback implements StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            lockUi();

            // Any exception releases the lock. A cancel stops here, while other exceptions fall
            // through to the state checks below.
            if (exception != null) {
                unlockUi();
                if (exception instanceof FacebookOperationCanceledException) {
                    return;
                }
            }

            if (state == SessionState.OPENED) {
                session.refreshPermissions();
            } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
                // For example, a session granted only public_profile and email lacks
                // user_birthday. All three permissions are then requested, and the next token
                // update checks them again.
                if (session.getPermissions().containsAll(PERMISSIONS)) {
                    loginWithFacebook(session.getAccessToken());
                } else {
                    session.requestNewReadPermissions(
                            new Session.NewPermissionsRequest(LoginActivity.this, PERMISSIONS));
                }
            } else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
                unlockUi();
            }
        }
    }
}
