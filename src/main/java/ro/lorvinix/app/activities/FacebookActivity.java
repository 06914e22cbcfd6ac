/*
 * Confirms and runs a Facebook graph post, then reports the outcome to its caller. The three graph
 * extras are required, and a missing one ends the screen at once with a "cancelled" result.
 * Confirming starts TransparentFacebookActivity for a result. Success returns RESULT_OK with
 * "success" and the post id. Back or the cancel button returns RESULT_CANCELED with "failed" if an
 * earlier attempt failed, and "cancelled" otherwise. While shown, it takes the covered screen's
 * place in application.currentActivity and in LorviNix start/stop reporting.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

public class FacebookActivity extends Activity implements View.OnClickListener {

    private static final int POST_TO_FACEBOOK_RESULT_CODE = 1;
    private LorviNix application;
    private Activity previousActivity;
    private String graphPath;
    private String graphObject;
    private String graphAction;
    /**
     * True while a post is outstanding, so a second tap on the positive button does not start
     * another one.
     */
    private boolean posting = false;
    /**
     * Set when TransparentFacebookActivity cancels with result "failed"; nothing here clears it,
     * so every later back or cancel tap reports failure.
     */
    private boolean hadError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LorviNix) getApplication();
        previousActivity = application.currentActivity;
        application.currentActivity = this;
        setContentView(R.layout.activity_facebook);

        graphAction = getIntent().getStringExtra("graphAction");
        graphObject = getIntent().getStringExtra("graphObject");
        graphPath = getIntent().getStringExtra("graphPath");

        // hadError is still false here, so onBackPressed finishes with "cancelled", and return
        // skips wiring the buttons.
        if(graphAction == null || graphObject == null || graphPath == null){
            onBackPressed();
            return;
        }

        findViewById(R.id.negative_button).setOnClickListener(this);
        findViewById(R.id.positive_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.negative_button){
            posting = false;
            onBackPressed();
        } else if(view.getId() == R.id.positive_button){
            if(!posting) {
                posting = true;
                post();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cancel check comes before the request code check; clearing posting lets the user try
        // again, and data may be null here.
        if(resultCode == RESULT_CANCELED){
            posting = false;
            String result = data != null ? data.getStringExtra("result") : null;
            if(result != null && result.compareTo("failed") == 0){
                hadError = true;
            }
        } else if(requestCode == POST_TO_FACEBOOK_RESULT_CODE){
            String postId = data.getStringExtra("postId");
            postSucceeded(postId);
        }
    }


    /**
     * The three graph values pass unchanged to TransparentFacebookActivity.
     */
    private void post(){
        Intent intent = new Intent(this, TransparentFacebookActivity.class);
        intent.putExtra("graphAction", graphAction);
        intent.putExtra("graphObject", graphObject);
        intent.putExtra("graphPath", graphPath);
        startActivityForResult(intent, POST_TO_FACEBOOK_RESULT_CODE);
    }

    private void postSucceeded(String postId){
        Intent data = new Intent();
        data.putExtra("result", "success");
        data.putExtra("postId", postId);
        setResult(RESULT_OK, data);
        posting = false;
        finish();
    }

    private void postFailed(){
        posting = false;
        Intent resultData = new Intent();
        resultData.putExtra("result", "failed");
        setResult(RESULT_CANCELED, resultData);
        posting = false;
        finish();
    }

    private void postCancelled(){
        posting = false;
        Intent resultData = new Intent();
        resultData.putExtra("result", "cancelled");
        setResult(RESULT_CANCELED, resultData);
        posting = false;
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if(hadError){
            postFailed();
            return;
        }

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
