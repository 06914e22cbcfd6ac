/*
 * Shows the text from the launching intent's "message" extra on the activity_win layout, with an
 * OK button that closes the screen. On creation it records the application's current activity as
 * the previous one and sets itself as current. onStart and onStop then report the two activities
 * to the application in mirrored order: the previous activity is reported stopped while this one
 * is visible, and started again when this one stops.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

public class WinActivity extends Activity implements View.OnClickListener {

    private LorviNix application;
    private Activity previousActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LorviNix) getApplication();
        // Read before the next line overwrites currentActivity, so this holds whichever activity
        // was current when this one was created.
        previousActivity = LorviNix.instance.currentActivity;
        application.currentActivity = this;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String message = extras.getString("message");

        setContentView(R.layout.activity_win);
        ((TextView) findViewById(R.id.win_info)).setText(message);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // OK goes through onBackPressed, which only calls finish, so both paths close the
                // screen the same way.
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zero for both animation resources shows the screen with no transition each time it
        // resumes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        LorviNix.instance.onStopActivity(previousActivity);
        LorviNix.instance.onStartActivity(this);
    }

    @Override
    public void onStop() {
        LorviNix.instance.onStartActivity(previousActivity);
        LorviNix.instance.onStopActivity(this);
        super.onStop();
    }
}
