/*
 * Posts the tweet text passed in the "text" extra through an MSTwitter client, with no layout of
 * its own, and reports the outcome to its caller as a result whose "result" extra is "success",
 * "failed" or "cancelled". onCreate hands the text to the client. Results of activities the client
 * launches are forwarded back to it through onActivityResult. The client's callbacks reach the
 * inner listener, which finishes with success on code 3 and sends code 4 through onBackPressed.
 * The activity also trades start/stop notifications with the previously current activity, and it
 * records receivers registered on it so they are unregistered on stop.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.mindspiker.mstwitter.MSTwitter;

import java.util.LinkedList;
import java.util.List;

import ro.lorvinix.app.LorviNix;

public class TransparentTwitterActivity extends Activity {
	private String twitterText;
	private LorviNix application;
	private Activity previousActivity;
	private TwitterListener listener;
	private MSTwitter client;
	private List<BroadcastReceiver> registeredReceivers = new LinkedList<BroadcastReceiver>();
	private boolean hadError = false;
	private int lastActivityResultCode = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (LorviNix) getApplication();
		// The previous current activity is kept so onStart and onStop can hand the application's
		// start/stop notifications to it and back.
		previousActivity = application.currentActivity;
		application.currentActivity = this;

		twitterText = getIntent().getStringExtra("text");
		if (twitterText == null) {
			// Without text, the activity ends at once with "cancelled", because hadError is still
			// false at this point.
			onBackPressed();
		} else {
			listener = new TwitterListener();
			client = new MSTwitter(this, "YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET", listener);

			post();
		}
	}

	private void post() {
		client.startTweet(twitterText, null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Saved so the listener can tell, when code 4 arrives, whether the last launched activity
		// was cancelled rather than failed.
		this.lastActivityResultCode = resultCode;
		// Forwarded so the client can continue whatever flow it started with
		// startActivityForResult from this activity.
		client.onCallingActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		// hadError is set only by the listener, so a plain back press always reports "cancelled"
		// under RESULT_CANCELED.
		resultIntent.putExtra("result", hadError ? "failed" : "cancelled");

		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		LorviNix.instance.onStartActivity(this);
		// This activity is marked started before the previous one is marked stopped; onStop
		// reverses the same pair.
		LorviNix.instance.onStopActivity(previousActivity);
	}

	@Override
	public void onStop() {
		LorviNix.instance.onStartActivity(previousActivity);
		LorviNix.instance.onStopActivity(this);
		unregisterBroadcastReceivers();
		super.onStop();
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// Every receiver registered on this activity, including any registered by the client
		// through it, is recorded so onStop can unregister it.
		registerBroadcastReceiver(receiver);
		return super.registerReceiver(receiver, filter);
	}

	private void registerBroadcastReceiver(BroadcastReceiver receiver) {
		registeredReceivers.add(receiver);
	}

	private void unregisterBroadcastReceivers() {
		for (BroadcastReceiver receiver : registeredReceivers) {
			try {
				// Each receiver is unregistered separately, so an exception for one does not skip
				// the rest, and the list is emptied afterwards.
				unregisterReceiver(receiver);
			} catch (RuntimeException e) {
			} catch (Exception ex) {

			}
		}
		registeredReceivers.clear();
	}

	class TwitterListener implements MSTwitter.MSTwitterResultReceiver {
		public void onRecieve(int resultCode, String data) {
			switch (resultCode) {
			// Code 3 ends the activity with RESULT_OK and "success".
			case 3:
				Intent resultIntent = new Intent();
				resultIntent.putExtra("result", "success");

				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				break;
			case 4:
				// Code 4 counts as a failure unless the last activity result was RESULT_CANCELED;
				// for example, backing out of a screen the client opened gives RESULT_CANCELED, so
				// the result stays "cancelled".
				if (lastActivityResultCode != Activity.RESULT_CANCELED)
					hadError = true;
				onBackPressed();
				break;
			}
		}
	}
}
