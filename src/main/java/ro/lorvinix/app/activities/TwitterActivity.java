/*
 * Shows a confirmation screen for the tweet text in the "text" extra, and Send starts
 * TransparentTwitterActivity with the same text for a result. The child's result is turned into
 * this activity's own result. Success finishes at once with RESULT_OK and "success". Otherwise the
 * screen stays open and remembers whether the child reported "failed", so a later Cancel or back
 * press ends with "failed" or "cancelled". The posting flag stops repeated Send taps from starting
 * a second child while one is running.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

public class TwitterActivity extends Activity implements View.OnClickListener {
	private static final int TWEET_REQUEST_CODE = 1;

	private String twitterText;
	private LorviNix application;
	private Activity previousActivity;
	private boolean posting=false;
	private boolean hadError=false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (LorviNix) getApplication();
		previousActivity = application.currentActivity;
		application.currentActivity = this;

		twitterText = getIntent().getStringExtra("text");
		if (twitterText == null) {
			// With no text, no layout is set and the activity finishes with "cancelled".
			onBackPressed();
		} else {
			setContentView(R.layout.twitter_layout);
			findViewById(R.id.btnCancelSocial).setOnClickListener(this);
			findViewById(R.id.btnSendSocial).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancelSocial) {
			posting=false;
			onBackPressed();
		} else if (v.getId() == R.id.btnSendSocial){
			// While a child post is running, further Send taps are ignored; posting is reset when
			// the child returns cancelled or when this activity finishes.
			if (posting)return;
			posting=true;
			post();
		}
	}

	private void post() {
		Intent intent =	new Intent(this, TransparentTwitterActivity.class);
		intent.putExtra("text", twitterText);
		startActivityForResult(intent, TWEET_REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_CANCELED is checked before the request code, so any cancelled result re-enables
		// Send. A "failed" extra sets hadError for the rest of this activity's life, so later
		// exits report failure. Any other result code with TWEET_REQUEST_CODE counts as success.
		if (resultCode == RESULT_CANCELED) {
			posting=false;
			String result=data!=null ? data.getStringExtra("result") : null;
			if (result!=null)
				if (result.compareTo("failed")==0)
					hadError=true;
		} else if (requestCode==TWEET_REQUEST_CODE)
			postSucceeded();
	}
	
	private void postSucceeded(){
		Intent resultIntent = new Intent();
		resultIntent.putExtra("result", "success");

		setResult(Activity.RESULT_OK, resultIntent);
		posting=false;
		finish();
	}

	private void postFailed(){
		posting=false;
		Intent resultIntent = new Intent();
		resultIntent.putExtra("result", "failed");

		setResult(Activity.RESULT_CANCELED, resultIntent);
		posting=false;
		finish();
	}

	private void postCancelled(){
		posting=false;
		Intent resultIntent = new Intent();
		resultIntent.putExtra("result", "cancelled");

		setResult(Activity.RESULT_CANCELED, resultIntent);
		posting=false;
		finish();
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
		// Every exit other than success goes through here, so hadError alone chooses between
		// "failed" and "cancelled", both sent with RESULT_CANCELED.
		if (hadError)
			postFailed();
		else postCancelled();
	}

	@Override
	public void onStart() {
		super.onStart();
		LorviNix.instance.onStartActivity(this);
		// Same start/stop handoff with the previous activity as in TransparentTwitterActivity.
		LorviNix.instance.onStopActivity(previousActivity);
	}

	@Override
	public void onStop() {
		LorviNix.instance.onStartActivity(previousActivity);
		LorviNix.instance.onStopActivity(this);
		super.onStop();
	}
}
