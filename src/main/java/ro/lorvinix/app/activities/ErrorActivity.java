/*
 * Shows an error message with one button that acts like back. The message is the "error" extra, or
 * a generic string when that extra is absent. When "critical" is true, back stops the app through
 * stopLorviNix; otherwise the screen just finishes. While it is shown, it takes over
 * application.currentActivity and reports itself started and the previous screen stopped to
 * LorviNix, and onStop reverses that pair.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

public class ErrorActivity extends Activity implements View.OnClickListener {

    private LorviNix application;
    private Activity previousActivity;
    private boolean critical = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LorviNix) getApplication();
        previousActivity = application.currentActivity;
        application.currentActivity = this;

        String error = getIntent().getStringExtra("error");
        if(error == null){
            error = LorviNix.instance.getString(R.string.error_activity_generic_error_message);
        }
        // A missing "critical" extra counts as false, so back only finishes this screen.
        critical = getIntent().getBooleanExtra("critical", false);

        setContentView(R.layout.activity_error);

        ((TextView) findViewById(R.id.message)).setText(error);

        findViewById(R.id.negative_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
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
        if(critical){
            LorviNix.instance.stopLorviNix(this);
        } else {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LorviNix.instance.onStartActivity(this);
        LorviNix.instance.onStopActivity(previousActivity);
    }

    @Override
    public void onStop() {
        // The previous screen is reported started before this one is reported stopped, the reverse
        // of onStart.
        LorviNix.instance.onStartActivity(previousActivity);
        LorviNix.instance.onStopActivity(this);
        super.onStop();
    }
}
