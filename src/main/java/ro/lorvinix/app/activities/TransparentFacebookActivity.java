/*
 * Shows no UI of its own; it drives a Facebook session until publish permission is granted, then
 * returns a result to the caller. onCreate reads graphAction, graphObject and graphPath from the
 * intent and fails at once if any is missing. Otherwise postAction opens or restores the active
 * session and refreshes its permissions. Session state changes reach LifecycleHelperCallback,
 * which requests publish permissions while any is missing and calls post once all are granted.
 * post finishes with "success" and the session's access token under "postId"; cancellation and
 * authorization errors finish with "cancelled" or "failed".
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.Arrays;
import java.util.List;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

public class TransparentFacebookActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		application = (LorviNix) getApplication();
		// Read before this activity becomes current, so onStart and onStop can swap the started
		// and stopped state between the two.
		previousActivity = LorviNix.instance.currentActivity;

		application.currentActivity = this;

		facebookLifecycleHelper = new UiLifecycleHelper(this, new LifecycleHelperCallback());
		facebookLifecycleHelper.onCreate(savedInstance);

		graphAction = getIntent().getStringExtra("graphAction");
		graphObject = getIntent().getStringExtra("graphObject");
		graphPath = getIntent().getStringExtra("graphPath");
		
		if (graphAction == null || graphObject == null || graphPath == null) {
			postFailed();
		} else {
			postAction();
		}
	}

	private void postAction() {
		// A new session is built and made active only if none exists; an unopened session is then
		// opened through openActiveSession with the login UI allowed.
		Session session = Session.getActiveSession();
		if (session == null) {
			session = createSession();
		}

		if (!session.isOpened()) {
			restoreSession();
		}

		// Whatever status the session then reports reaches LifecycleHelperCallback, which decides
		// whether to request permissions or post.
		Session.getActiveSession().refreshPermissions();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes login and permission dialog results to the helper so the session can complete its
		// state change.
		facebookLifecycleHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void post() {
		// posting is cleared once the screen has cancelled or failed, so later callbacks neither
		// post nor request permissions again.
		if (!posting) {
			return;
		}

		Session session = Session.getActiveSession();

		// If any entry of PERMISSIONS is missing, it asks again instead of finishing.
		if (!session.getPermissions().containsAll(PERMISSIONS)) {
			requestFacebookPermissions(session, false);
		} else {
			postSucceeded(session.getAccessToken());
		}
	}

	private void postSucceeded(String postId) {
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		intent.putExtra("postId", postId);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void postFailed() {
		Intent intent = new Intent();
		intent.putExtra("result", "failed");

		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	private void postCancelled() {
		Intent intent = new Intent();
		intent.putExtra("result", "cancelled");

		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	private Session createSession() {
		Session session = new Session.Builder(this).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
		Session.setActiveSession(session);

		return session;
	}

	/**
	 * Returns false when openActiveSession gives no session; postAction does not use the return
	 * value.
	 */
	private boolean restoreSession() {
		boolean opened = true;

		Session session =
				Session.openActiveSession(this, true, null);
		if (session == null) {
			opened = false;
		} else {
			Session.getActiveSession().refreshPermissions();
		}

		return opened;
	}

	/**
	 * A skipCheck of true requests the permissions without checking; every call in this class
	 * passes false.
	 */
	private void requestFacebookPermissions(Session session, boolean skipCheck) {
		if (!posting) {
			return;
		}

		if (skipCheck || !session.getPermissions().containsAll(PERMISSIONS)) {
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		overridePendingTransition(0, 0);

		facebookLifecycleHelper.onResume();
	}

	@Override
	public void onPause() {
		facebookLifecycleHelper.onPause();
		super.onPause();
	}

	/**
	 * Back does nothing, so the screen closes only through one of the three result methods.
	 */
	@Override
	public void onBackPressed() {
		// disable
	}

	@Override
	public void onStart() {
		super.onStart();
		LorviNix.instance.onStartActivity(this);
		LorviNix.instance.onStopActivity(previousActivity);
	}

	@Override
	public void onStop() {
		LorviNix.instance.onStartActivity(previousActivity);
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

	/**
	 * Only cancellation and authorization exceptions end the screen; other exceptions fall through
	 * to the state checks.
	 */
	class LifecycleHelperCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception != null) {
				if (exception instanceof FacebookOperationCanceledException) {
					postCancelled();
					posting = false;
					return;
				} else if (exception instanceof FacebookAuthorizationException) {
					Toast.makeText(TransparentFacebookActivity.this, R.string.facebook_failed_authorization,
							Toast.LENGTH_LONG).show();
					postFailed();
					posting = false;
					return;
				}
			}

			// OPENED only refreshes permissions; posting or a new permission request happens on
			// OPENED_TOKEN_UPDATED.
			if (state == SessionState.OPENED) {
				session.refreshPermissions();
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				if (session.getPermissions().containsAll(PERMISSIONS)) {
					post();
				} else {
					requestFacebookPermissions(session, false);
				}
			}
		}
	}

	/**
	 * Both must be granted before post finishes with success.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "publish_actions");

	private UiLifecycleHelper facebookLifecycleHelper;
	private boolean posting = true;
	private LorviNix application;
	private String graphAction;
	private String graphObject;
	private String graphPath;
	private Activity previousActivity;
}
