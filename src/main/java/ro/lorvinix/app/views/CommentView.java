/*
 * Comment row with a swipe-to-reveal flag button. The view intercepts touches and, in onTouch,
 * drags the content layout horizontally between 0 and the flag's width; on release it animates the
 * content to the open or closed position. While the flag is revealed, touches on it go to the flag
 * instead. showOptions and hideOptions start a short TranslateAnimation and post AnimationEndTask
 * after the same delay, which commits the final offset and clears animating; touches are ignored
 * until then.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ro.lorvinix.app.R;
import ro.lorvinix.app.comment.CommentItem;

public class CommentView extends FrameLayout implements View.OnTouchListener {

    private static final long OPTIONS_ANIMATION_DURATION_MILLIS = 50;

    private volatile float x; // remember x coordinate for touch event
    private volatile float translation; // remember how much we translated the layout

    private volatile boolean hasMoved = false;
    private volatile boolean animating = false;
    private volatile boolean optionsShown = false;

    /**
     * Set by onInterceptTouchEvent: true only while options are shown and the touch lands inside
     * the flag's hit rectangle.
     */
    volatile private boolean shouldDispatchToChild = false;

    private CommentItem comment = null;

    private RelativeLayout content;
    private ImageView profilePicture = null;
    private TextView name;
    private TextView time;
    private TextView text;
    private View flag;

    /**
     * Fallback until onMeasure replaces it with the flag's measured width; also the maximum drag
     * offset.
     */
    private float optionsWidth = 100.0f;

    private Handler handler = new Handler();
    private AnimationEndTask animationEndTask = new AnimationEndTask();

    /**
     * The platform touch slop: a horizontal move shorter than this does not start a drag, so taps
     * do not shift the row.
     */
    private final double SCROLL_SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();


    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CommentView(Context context) {
        super(context);

        init();
    }

    public void setComment(CommentItem comment) {
        this.comment = comment;

        updateUI();
    }

    public ImageView getProfilePictureView() {
        return profilePicture;
    }

    public void setOnFlagClickListener(View.OnClickListener listener) {
        flag.setOnClickListener(listener);
    }

    /**
     * Does nothing while options are hidden; otherwise hides them when this row's comment index
     * differs from the given one, which requires a comment to have been set.
     */
    public void hideIfNotAtIndex(int index) {

        if (optionsShown && index != comment.index) hideOptions();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_product_comment, this);

        content = (RelativeLayout) findViewById(R.id.content);

        profilePicture = (ImageView) findViewById(R.id.profile_picture);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        text = (TextView) findViewById(R.id.text);
        flag = findViewById(R.id.flag);

        setOnTouchListener(this);
    }

    private void updateUI() {

        if (comment != null) {

            name.setText(comment.authorName);
            time.setText(comment.date);
            text.setText(comment.text);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read after super.onMeasure so the flag has been measured and the reveal distance matches
        // it.
        optionsWidth = findViewById(R.id.flag).getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // With options hidden, every event is intercepted and handled by onTouch; with them shown,
        // only touches inside the flag pass to the child.
        if (!optionsShown) shouldDispatchToChild = false;
        else {

            Rect r = new Rect();
            flag.getHitRect(r);
            int[] xy = new int[2];
            flag.getLocationOnScreen(xy);

            if (r.contains((int) ev.getX(), (int) ev.getY())) {
                shouldDispatchToChild = true;
                return false;
            }
            else {

                shouldDispatchToChild = false;
                return true;
            }
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Ignoring input mid-animation keeps a drag from starting at a half-applied offset.
        if (animating) return true;

        if (shouldDispatchToChild) {
            return flag.dispatchTouchEvent(event);
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

            this.x = event.getX();
            // Returning true on DOWN keeps the following MOVE and UP events coming to this
            // listener.
            return true;
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

            if (!hasMoved) hasMoved = Math.abs(event.getX() - x) >= SCROLL_SLOP;
            if (hasMoved) {
                // will respond per touch to do an in-finger follow up animation
                content.setTranslationX(getTranslationFromMotionEvent(event));
                content.invalidate();
            }

            return true;
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_UP) {

            if (hasMoved) {

                // The slide must go right when closed and left when open, by more than half the
                // flag width. Example: open, width 100, down at 200, up at 120: 80 > 50, so true
                // XOR true is false and the options are hidden.
                boolean slidAtLeastHalfWay = optionsShown ?
                        x - event.getX() > optionsWidth / 2 : event.getX() - x > optionsWidth / 2;

                // if slid further than half and in the correct direction
                if (slidAtLeastHalfWay ^ optionsShown) showOptions();
                else hideOptions();

                // A tap with no drag leaves hasMoved false, so the row stays where it was.
                hasMoved = false;
            }

            return true;
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {

            if (hasMoved) {

                // slide back to the resting state the gesture started from
                if (optionsShown) showOptions();
                else hideOptions();

                hasMoved = false;
            }

            return true;
        }

        return true;
    }

    private float getTranslationFromMotionEvent(MotionEvent ev){

        // Adds the finger's offset since DOWN to the resting offset, then clamps the result to the
        // range 0 to optionsWidth.
        float translation = this.translation + (ev.getX() - x);
        if (translation >= optionsWidth) return optionsWidth;
        else if (translation <= 0) return 0;
        else return translation;
    }

    private void showOptions() {
        animating = true;
        optionsShown = true;

        // The property translation is zeroed and the animation starts from this value instead, so
        // the row does not jump when the animation takes over.
        float translation = content.getTranslationX();

        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, translation, Animation.ABSOLUTE, optionsWidth,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(OPTIONS_ANIMATION_DURATION_MILLIS);

        content.setTranslationX(0);
        content.invalidate();
        content.setDrawingCacheEnabled(true);
        content.startAnimation(animation); // will continue from the translation we have already drawn
        handler.postDelayed(animationEndTask, OPTIONS_ANIMATION_DURATION_MILLIS);
    }

    private void hideOptions() {
        animating = true;
        optionsShown = false;

        float translation = content.getTranslationX();

        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, translation, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(OPTIONS_ANIMATION_DURATION_MILLIS);

        content.setTranslationX(0);
        content.invalidate();
        content.setDrawingCacheEnabled(true);
        content.startAnimation(animation); // will continue from the translation we have already drawn
        handler.postDelayed(animationEndTask, OPTIONS_ANIMATION_DURATION_MILLIS);
    }

    /**
     * Commits the animation's end state: translation becomes the resting offset for the next drag,
     * and the content gets a real translationX once the animation is cleared.
     */
    class AnimationEndTask implements Runnable{
        @Override
        public void run() {

            content.setDrawingCacheEnabled(false);

            // this is so the next touch event makes sense
            translation = optionsShown ? optionsWidth : 0.0f;

            content.clearAnimation();
            content.setTranslationX(translation);
            content.invalidate();

            animating = false;
        }
    }
}
