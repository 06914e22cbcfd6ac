/*
 * Confirms and shares a text post through Google+, then reports the outcome to its caller.
 * onCreate reads the "text", "contentUrl" and "deepLinkID" extras. Confirming builds a PlusShare
 * intent from them and starts it for a result. A RESULT_OK from the share returns RESULT_OK with
 * "success". Any other code returns RESULT_CANCELED with "failed", and the cancel button or back
 * returns RESULT_CANCELED with "cancelled". While shown, it takes the covered screen's place in
 * application.currentActivity and in LorviNix start/stop reporting.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.plus.PlusShare;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

public class GPlusActivity extends Activity implements View.OnClickListener {

    private static final int GPLUS_SHARE_REQUEST_CODE = 1;
    private LorviNix application;
    private Activity previousActivity;
    private String deepLinkId;
    private Uri contentUri;
    private String text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LorviNix) getApplication();
        previousActivity = application.currentActivity;
        application.currentActivity = this;
        Intent intent = getIntent();
        deepLinkId = intent.getStringExtra("deepLinkID");
        // The "contentUrl" extra must be present, because Uri.parse throws NullPointerException
        // for null.
        contentUri = Uri.parse(intent.getStringExtra("contentUrl"));
        text = intent.getStringExtra("text");
        setContentView(R.layout.activity_gplus);

        findViewById(R.id.negative_button).setOnClickListener(this);
        findViewById(R.id.positive_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.negative_button){
            postCancelled();
        } else if(view.getId() == R.id.positive_button){
            post();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the share request code is handled here; results for any other code go to the
        // superclass.
        if (requestCode == GPLUS_SHARE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                postSucceeded();
            } else {
                postFailed();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void post(){
        // Shares as text/plain with the text, content URL and deep-link id taken from the extras.
        PlusShare.Builder share = new PlusShare.Builder(this);
        share.setType("text/plain");
        share.setText(text);
        share.setContentUrl(contentUri);
        share.setContentDeepLinkId(deepLinkId);
        startActivityForResult(share.getIntent(), GPLUS_SHARE_REQUEST_CODE);
    }

    private void postSucceeded(){
        Intent resultData = new Intent();
        resultData.putExtra("result", "success");
        setResult(RESULT_OK, resultData);
        finish();
    }

    private void postFailed(){
        Intent resultData = new Intent();
        resultData.putExtra("result", "failed");
        setResult(RESULT_CANCELED, resultData);
        finish();
    }

    private void postCancelled(){
        Intent resultData = new Intent();
        resultData.putExtra("result", "cancelled");
        setResult(RESULT_CANCELED, resultData);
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
        postCancelled();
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
}
