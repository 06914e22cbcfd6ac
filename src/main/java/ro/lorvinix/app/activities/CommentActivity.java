/*
 * Lets the user type a comment of at most 140 characters and returns it to the caller as an
 * activity result. A global-layout listener uses the root view's height to detect the soft
 * keyboard, and moves the comment box between the centre and the top of the screen. The OK button
 * returns the text with RESULT_OK, while the send_comment view runs the normal back handling
 * instead.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.util.DisplayUtils;

public class CommentActivity extends Activity implements OnClickListener {
    private LorviNix application;
    private LinearLayout commentRootView;
    private View commentWrapper;
    /**
     * Remembers which gravity was applied last, so the listener changes the layout only when the
     * keyboard state flips.
     */
    private boolean keyboardShown = false;

    private String comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment_activity);
        findViewById(R.id.send_comment).setOnClickListener(this);
        commentRootView = (LinearLayout) findViewById(R.id.comment_root);
        commentWrapper = findViewById(R.id.comment_wrapper);

        // Moves the comment box to the top while the soft keyboard takes up the screen
        commentRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LayoutParams p = (LayoutParams) commentWrapper.getLayoutParams();

                // A root taller than 90% of the screen counts as keyboard hidden. For example, on
                // a 1920 px screen the limit is 1728, so a 1000 px root means the keyboard is up.
                // The early returns skip any change when the state has not flipped, because each
                // setLayoutParams causes another layout pass.
                if (commentRootView.getHeight() > DisplayUtils.getScreenHeight(CommentActivity.this) * 9 / 10) {
                    if (!keyboardShown) {
                        return;
                    }

                    commentRootView.setGravity(Gravity.CENTER);
                    p.gravity = Gravity.CENTER;
                    keyboardShown = false;
                } else {
                    if (keyboardShown) {
                        return;
                    }

                    commentRootView.setGravity(Gravity.TOP);
                    p.gravity = Gravity.TOP;
                    keyboardShown = true;
                }

                commentWrapper.setLayoutParams(p);
                // The redraw and re-layout are deferred by 10 ms, so they run outside the current
                // layout pass.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        commentRootView.invalidate();
                        commentWrapper.invalidate();
                        commentWrapper.requestLayout();
                    }
                }, 10);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);

        application = (LorviNix) getApplication();
        application.currentActivity = this;

        // The listener and the 140-character LengthFilter are set again on every resume.
        // setFilters replaces any filters the field already had.
        findViewById(R.id.comment_ok_button).setOnClickListener(this);

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(140);
        ((EditText) findViewById(R.id.comment_text_edit)).setFilters(FilterArray);
    }

    @Override
    public void onPause() {
        // Each pause records RESULT_CANCELED with an empty intent.
        setResult(RESULT_CANCELED, new Intent());
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        LorviNix.instance.onStartActivity(this);
    }

    @Override
    public void onStop() {
        LorviNix.instance.onStopActivity(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // send_comment goes through the normal back handling. The only other view registered here,
        // the OK button, returns the text with "result" set to "success".
        if (v.getId() == R.id.send_comment) {
            onBackPressed();
        } else
        {
            EditText commentDescription = (EditText) findViewById(R.id.comment_text_edit);
            comment = commentDescription.getText().toString();

            Intent intent = new Intent();
            intent.putExtra("result", "success");
            intent.putExtra("comment", comment);
            setResult(RESULT_OK, intent);

            finish();
        }
    }
}
