/*
 * A view that handles no touches itself and passes every touch event to the view given to
 * setHandlingView, returning that view's result.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchForwardView extends View {

    /**
     * Volatile, so a view set from another thread is seen by the thread dispatching touches.
     */
    private volatile View handlingView;

    public TouchForwardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchForwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchForwardView(Context context) {
        super(context);
    }

    public void setHandlingView(View v) {
        handlingView = v;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // handlingView must be set before the first touch arrives, since it is dereferenced
        // without a check.
        return handlingView.dispatchTouchEvent(event);
    }

}
