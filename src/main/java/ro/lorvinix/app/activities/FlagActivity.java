/*
 * Asks the user to confirm flagging a comment on an offer, then reports back to the caller.
 * Confirming sends a CommentFlagRequest with this screen as both listeners. A main-looper
 * completion or a main-looper failure finishes with RESULT_OK, "success", a message and the
 * comment index. Cancel or back finishes with RESULT_CANCELED and "cancelled". Every result
 * carries commentIndex so the caller can match it to the comment. While shown, it takes the
 * covered screen's place in application.currentActivity and in LorviNix start/stop reporting.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.CommentFlagRequest;

public class FlagActivity extends Activity implements View.OnClickListener, ApiCallListener, ApiFailureListener {

    private LorviNix application;
    private Activity previousActivity;
    private String offerId;
    private int commentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LorviNix) getApplication();
        previousActivity = application.currentActivity;
        application.currentActivity = this;

        offerId = getIntent().getExtras().getString("offerId");
        // Bundle.getInt returns 0 when the extra is missing, so a missing index refers to comment
        // 0.
        commentIndex = getIntent().getExtras().getInt("commentIndex");

        setContentView(R.layout.activity_flag);

        findViewById(R.id.negative_button).setOnClickListener(this);
        findViewById(R.id.positive_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // On confirm, the comment index is sent as its decimal string, for example 3 becomes "3".
        if(view.getId() == R.id.negative_button){
            postCancelled();
        } else if(view.getId() == R.id.positive_button){
            (LorviNix.instance.networkClient()).send(
                    new CommentFlagRequest(offerId, String.valueOf(commentIndex)),
                    this, this);
        }
    }

    private void postSucceeded(String message){
        Intent data = new Intent();
        data.putExtra("result", "success");
        data.putExtra("message", message);
        // The index is echoed back so the caller can tell which comment the message belongs to.
        data.putExtra("commentIndex", commentIndex);
        setResult(RESULT_OK, data);
        finish();
    }

    private void postCancelled(){
        Intent resultData = new Intent();
        resultData.putExtra("result", "cancelled");
        resultData.putExtra("commentIndex", commentIndex);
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

    @Override
    public boolean onApiCallFailed(ApiRequest request, boolean fromThread) {
        // A main-looper failure still ends with RESULT_OK, using the server message if a result
        // exists or a fixed "submitted" string if not.
        if(!fromThread){
            if(request.apiResult != null){
                postSucceeded(request.apiResult.message);
            } else {
                postSucceeded(LorviNix.instance.getString(R.string.flag_activity_flag_submitted));
            }
        }
        // false is returned on both threads, including after the main-looper call has finished the
        // screen.
        return false;
    }

    @Override
    public void onApiCallComplete(ApiRequest request, boolean fromThread) {
        // Only the main-looper completion finishes the screen; the worker-thread one is ignored.
        if(!fromThread){
            postSucceeded(request.apiResult.message);
        }
    }
}
