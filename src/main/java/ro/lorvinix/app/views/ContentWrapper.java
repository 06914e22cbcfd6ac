package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import ro.lorvinix.app.R;

/**
 * Main content wrapper that will shrink and expand on demand on the scene
 */
public class ContentWrapper extends RelativeLayout {

    public static final long ANIMATION_DURATION_MILLIS = 250;

    private final float NORMAL_SIZE = 1;
    private final float SHRUNK_SIZE = 0.5f;

    /**
     * Hit areas in this view's own coordinates. They are filled once after the first layout pass
     * and stay empty until then.
     */
    private final Rect NORMAL_HIT_RECT = new Rect();
    private final Rect SHRUNK_HIT_RECT = new Rect();

    private final Matrix IDENTITY_MATRIX = new Matrix();
    /**
     * Inverse of the view matrix. It is created after the first layout pass and refreshed when
     * each animation ends.
     */
    private volatile Matrix transform;

    private View overlay;

    private LorvinixActionBar menu;

    private volatile boolean animating = false;
    private volatile boolean shrunk = false;

    public ContentWrapper(Context context) {
        super(context);

        init();
    }

    public ContentWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ContentWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Set necessary listeners and initializations
     */
    private void init() {

        // layout has not yet measured at this point
        post(new Runnable() {
            @Override
            public void run() {

                NORMAL_HIT_RECT.top = 0;
                NORMAL_HIT_RECT.bottom = ContentWrapper.this.getMeasuredHeight();
                NORMAL_HIT_RECT.left = 0;
                NORMAL_HIT_RECT.right = ContentWrapper.this.getMeasuredWidth();

                // Matches where shrink() leaves the content: half size around the top-left corner,
                // moved 75% right and 25% down. For example, at 480x800 this gives left 360, top
                // 200, right 480, bottom 600.
                SHRUNK_HIT_RECT.top = (int)(ContentWrapper.this.getMeasuredHeight() * SHRUNK_SIZE /2.0f);
                SHRUNK_HIT_RECT.bottom = ContentWrapper.this.getMeasuredHeight()
                        - (int)(ContentWrapper.this.getMeasuredHeight() * SHRUNK_SIZE /2.0f);
                SHRUNK_HIT_RECT.left = (int)(ContentWrapper.this.getMeasuredWidth() * 0.75f);
                SHRUNK_HIT_RECT.right = ContentWrapper.this.getMeasuredWidth();

                transform = new Matrix();
                ContentWrapper.this.getMatrix().invert(transform);
            }
        });
    }

    /**
     * Inflates the content view into this wrapper and returns the inflated
     * layout for further initialization
     *
     * @param layout Layout id of the specific view
     * @return       The inflated view
     */
    public View setContent(int layout) {

        // so we have our menu on top of all content
        this.menu = (LorvinixActionBar) findViewById(R.id.menu);
        removeAllViews();

        // the injected content will be easily accessible through the view hierarchy using ids
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(layout, this, true);

        addView(menu);
        return content;
    }

    /**
     * Animates the content down to its shrunk size
     */
    public void shrink() {
        if (animating) return;
        if (shrunk) return;

        Animation scale = new ScaleAnimation(NORMAL_SIZE, SHRUNK_SIZE, NORMAL_SIZE, SHRUNK_SIZE);
        scale.setDuration(ANIMATION_DURATION_MILLIS);
        scale.setFillAfter(true);

        Animation translation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.75f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.25f);
        translation.setDuration(ANIMATION_DURATION_MILLIS);
        translation.setFillAfter(true);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scale);
        set.addAnimation(translation);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setDuration(ANIMATION_DURATION_MILLIS);
        set.setAnimationListener(new AnimationHelper() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shrunk = true;
                // Keeps transform as the inverse of the current view matrix.
                ContentWrapper.this.getMatrix().invert(transform);
                animating = false;
            }
        });

        startAnimation(set);
    }

    /**
     * Calls the animation that will expand the content to again show it
     * taking the whole space
     */
    public void expand() {
        if (animating) return;
        if (!shrunk) return;

        Animation scale = new ScaleAnimation(SHRUNK_SIZE, NORMAL_SIZE, SHRUNK_SIZE, NORMAL_SIZE);
        scale.setDuration(ANIMATION_DURATION_MILLIS * 2);
        scale.setFillAfter(true);

        Animation translation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.75f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.25f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        translation.setDuration(ANIMATION_DURATION_MILLIS);
        translation.setFillAfter(true);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scale);
        set.addAnimation(translation);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        // A duration set on an AnimationSet is pushed down to its children, so both parts run for
        // ANIMATION_DURATION_MILLIS.
        set.setDuration(ANIMATION_DURATION_MILLIS);
        set.setAnimationListener(new AnimationHelper() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shrunk = false;
                transform.set(IDENTITY_MATRIX);
                ContentWrapper.this.getMatrix().invert(transform);
                animating = false;
            }
        });

        startAnimation(set);
    }

    /**
     * Places a view on top of this content wrapper. Only one overlay
     * can be on screen at a time.
     *
     * @param overlay The view to place on top
     * @return        True if the overlay can be placed. False if the overlay cannot be added
     */
    public boolean addOverlay(View overlay) {

        // overlays on shrunken or animating will not trigger
        if (animating) return false;
        if (shrunk) return false;

        removeOverlay();

        addView(overlay);
        this.overlay = overlay;

        requestLayout();
        postInvalidate();

        return true;
    }

    /**
     * Removes an overlay if there is any. Will not throw or animate anything
     */
    public void removeOverlay() {
        if (overlay != null) {

            removeView(overlay);

            requestLayout();
            postInvalidate();
        }
    }

    /**
     * Returns the touchable area, which depends on whether the content is shrunk.
     *
     * @param outRect Receives the touchable area
     */
    @Override
    public void getHitRect(Rect outRect) {

        if (shrunk) outRect.set(SHRUNK_HIT_RECT);
        else outRect.set(NORMAL_HIT_RECT);
    }

    /**
     * @return True if the layout is shrunk and false if it is full size
     */
    public boolean isShrunk() {
        return shrunk;
    }

    /**
     * @return True if the layout is in the middle of shrinking or expanding
     */
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While animating, every touch is consumed and dropped. While shrunk, touches outside the
        // visible area are left unhandled. Touches inside never reach the children, and lifting
        // the finger expands the content.
        if (animating) return true;
        else if (!shrunk) return super.dispatchTouchEvent(ev);

        else {
            // getAxisValue exists only from API 12. Both forms give coordinates relative to this
            // view.
            if (!SHRUNK_HIT_RECT.contains(Build.VERSION.SDK_INT < 12 ? (int) ev.getX() : (int) ev.getAxisValue(MotionEvent.AXIS_X),
                    Build.VERSION.SDK_INT < 12 ? (int) ev.getY() : (int) ev.getAxisValue(MotionEvent.AXIS_Y))) return false;

            if (ev.getAction() == MotionEvent.ACTION_UP) this.expand();
            return true;
        }
    }

    /**
     * The menu setters need setContent to have run first, since menu is assigned only there.
     */
    public void setLeftButton(int resourceId, OnClickListener listener) {
        menu.setLeftButton(resourceId, listener);
    }

    public void setLeftButton(Bitmap bitmap, OnClickListener l) {
        menu.setLeftButton(bitmap, l);
    }

    public void setRightButton(int resourceId, OnClickListener listener) {
        menu.setRightButton(resourceId, listener);
    }

    public void setRightButton(Bitmap bitmap, OnClickListener l) {
        menu.setRightButton(bitmap, l);
    }

    public void hideLeftButton() {
        menu.hideLeftButton();
    }

    public void hideRightButton() {
        menu.hideRightButton();
    }

    public void showLeftButton() {
        menu.showLeftButton();
    }

    public void showRightButton() {
        menu.showRightButton();
    }

    @Override
    public void setBackgroundColor(int color) {
        menu.setBackgroundColor(color);
    }

    public void setTitle(String title) {
        menu.setTitle(title);
    }

    /**
     * Helper implementation, we rarely need the repeat and usually want the other two
     */
    abstract class AnimationHelper implements Animation.AnimationListener {
        public void onAnimationRepeat(Animation animation) {}
    }
}
