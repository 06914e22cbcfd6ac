package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * {@link android.widget.FrameLayout} extension
 * <p/>
 * A contextual help view that shows a red background with a hole in it
 * and, optionally, a custom hint layout on top of it.
 */
public class Coachmark extends FrameLayout {
    private final float holeX;
    private final float holeY;
    private final float holeSize;
    private final int layoutResId;

    /**
     * Creates a Coachmark layout using coordinate parameters
     *
     * @param context      The context from which the method is called.
     * @param layoutResId  Layout to inflate and contain the coachmark description
     * @param holeX        X coordinate of the hole
     * @param holeY        Y coordinate of the hole
     * @param holeSize     Size of the hole
     */
    public Coachmark(Context context, int layoutResId, float holeX, float holeY, float holeSize) {
        super(context);

        this.layoutResId = layoutResId;
        this.holeX = holeX;
        this.holeY = holeY;
        this.holeSize = holeSize;

        init();
    }

    /**
     * The constructors used by layout inflation give a zero-size hole at the origin and no hint
     * layout.
     */
    public Coachmark(Context context) {
        super(context);

        this.layoutResId = 0;
        this.holeX = 0;
        this.holeY = 0;
        this.holeSize = 0;

        init();
    }

    public Coachmark(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.layoutResId = 0;
        this.holeX = 0;
        this.holeY = 0;
        this.holeSize = 0;

        init();
    }

    public Coachmark(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.layoutResId = 0;
        this.holeX = 0;
        this.holeY = 0;
        this.holeSize = 0;

        init();
    }

    /**
     * The background is added before the hint so the hint draws above it. Being clickable, the
     * background takes touches that would otherwise reach views beneath the coachmark.
     */
    private void init() {

        View background = new PunchedRedBackground(getContext(), holeX, holeY, holeSize);
        background.setClickable(true);
        this.addView(background);

        // A resource id of 0 means there is no hint. With attachToRoot true the hint is added
        // straight into this frame.
        if (layoutResId != 0) {

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResId, this, true);
        }
    }
}
