/*
 * A yes/no dialog activity that reports the choice to its caller through setResult. Either button
 * returns RESULT_OK with result "success" and a boolean loved extra, while back returns
 * RESULT_CANCELED with result "failed". On creation it takes over currentActivity, keeping the
 * former one in previousActivity. onStart and onStop pass the start and stop notices between the
 * two.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import ro.lorvinix.app.LorviNix;
import de.norsalin.neoreadersdk.R;

public class LoveActivity extends Activity implements OnClickListener {

    private LorviNix application;

    /**
     * The activity that was current when this one was created. It gets the opposite start and stop
     * notices to this one.
     */
    private Activity previousActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        application = (LorviNix) getApplication();
        previousActivity = application.currentActivity;
        application.currentActivity = this;

        setContentView(R.layout.activity_love);

        findViewById(R.id.btn_dialog_love_cancel).setOnClickListener(this);
        findViewById(R.id.btn_dialog_love).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dialog_love_cancel) {
            notLoved();
        } else if (v.getId() == R.id.btn_dialog_love) {
            loved();
        }
    }

    private void loved() {
        Intent i = new Intent();
        i.putExtra("result", "success");
        i.putExtra("loved", true);
        setResult(RESULT_OK, i);
        finish();

    }

    private void failed() {
        Intent i = new Intent();
        i.putExtra("result", "failed");
        setResult(RESULT_CANCELED, i);
        finish();
    }

    private void notLoved() {
        Intent i = new Intent();
        i.putExtra("result", "success");
        i.putExtra("loved", false);
        setResult(RESULT_OK, i);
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

    /**
     * Back reports a "failed" result with RESULT_CANCELED instead of closing without a result.
     */
    @Override
    public void onBackPressed() {
        failed();
    }

    // While this dialog is shown, the activity below it is treated as stopped
    @Override
    public void onStart() {
        super.onStart();
        LorviNix.instance.onStartActivity(this);
        LorviNix.instance.onStopActivity(previousActivity);
    }

    @Override
    public void onStop() {
        // The activity below gets its start notice before this one's stop notice, reversing the
        // order used in onStart.
        LorviNix.instance.onStartActivity(previousActivity);
        LorviNix.instance.onStopActivity(this);
        super.onStop();
    };

}
