/*
 * Shows messages from a MessagePager in MessageItemViews. Every view it creates shares one event
 * bus.
 */
package ro.lorvinix.app.adapters;

import android.app.Activity;
import android.view.View;

import com.google.common.eventbus.EventBus;

import ro.lorvinix.app.model.Notification2;
import ro.lorvinix.app.paging.MessagePager;
import ro.lorvinix.app.views.MessageItemView;

public final class MessageAdapter extends FilteredAdapter<Notification2> {
    private final Activity activity;
    /**
     * The bus belongs to this adapter, so events posted on it reach only the item views of this
     * list.
     */
    private final EventBus eventBus = new EventBus();

    public MessageAdapter(Activity activity, MessagePager dataSource) {
        super(dataSource);
        this.activity = activity;
    }

    @Override
    public void bindView(Object item, View itemView) {
        ((MessageItemView) itemView).setMessage((Notification2) item);
    }

    @Override
    public View createView() {
        MessageItemView view = new MessageItemView(activity);
        view.setEventBus(eventBus);
        // Registration lets each view receive the events that its siblings post on the shared bus.
        eventBus.register(view);
        return view;
    }
}
