// Stands in for the MSTwitter library (Twitter sign-in and posting, not served by any registry). It
// can't sign in or post anywhere: startTweet registers a result receiver on the calling activity, as
// the library does, and broadcasts that the tweet went out; the receiver hands that on to the
// MSTwitterResultReceiver.
package com.mindspiker.mstwitter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MSTwitter
{
	public static final int FINISHED_SUCCESS = 3;

	private static final String ACTION_RESULT = "com.mindspiker.mstwitter.RESULT";

	public interface MSTwitterResultReceiver
	{
		void onRecieve(int resultCode, String data);
	}

	private final Activity activity;
	private final MSTwitterResultReceiver resultReceiver;

	public MSTwitter(Activity activity, String consumerKey, String consumerSecret, MSTwitterResultReceiver resultReceiver)
	{
		this.activity = activity;
		this.resultReceiver = resultReceiver;
	}

	public void startTweet(String text, String imagePath)
	{
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				resultReceiver.onRecieve(intent.getIntExtra("result", 0), intent.getStringExtra("text"));
			}
		}, new IntentFilter(ACTION_RESULT));

		Intent result = new Intent(ACTION_RESULT);
		result.setPackage(activity.getPackageName());
		result.putExtra("result", FINISHED_SUCCESS);
		result.putExtra("text", text);
		activity.sendBroadcast(result);
	}

	/** No sign-in screen is ever started, so no result is awaited. */
	public void onCallingActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
