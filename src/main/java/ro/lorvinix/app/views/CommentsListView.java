/*
 * List view that can size itself to its full content height: scaleHeightToChildren measures every
 * adapter row and sets the layout height to their sum plus dividers. An adapter and layout params
 * must be set before it is called.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CommentsListView extends ListView {
    public CommentsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommentsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentsListView(Context context) {
        super(context);
    }

    /**
     * Sets the height of the list to the measured height of all its items
     * plus the dividers between them
     */
    public void scaleHeightToChildren() {
        ListAdapter adapter = getAdapter();
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); ++i) {
            View listItem = adapter.getView(i, null, this);
            listItem.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // Dividers sit only between rows, hence count minus one; for example, three rows of 80 px
        // with a 2 px divider give 240 + 4 = 244. An empty adapter gives 0.
        params.height = totalHeight + getDividerHeight() * Math.max(0, adapter.getCount() - 1);

        setLayoutParams(params);
    }
}
