/*
 * Shows a paged message list, with pull-down refresh and pull-up loading of the next page.
 * MessagePager supplies the pages to MessageAdapter. getMessages requests a page, then polls the
 * adapter on the main handler until it reports loaded. Only then is the no-messages image set as
 * the list's empty view; until then none is set, or after a pull-down the blank view is. A
 * pull-down swaps in the blank view, resets the pager and starts the polling again. Tapping a
 * message opens its action string as a URI.
 */
package ro.lorvinix.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import ro.lorvinix.app.LorviNix;
import de.norsalin.neoreadersdk.R;
import ro.lorvinix.app.adapters.MessageAdapter;
import ro.lorvinix.app.model.Notification2;
import ro.lorvinix.app.paging.MessagePager;
import ro.lorvinix.app.views.MessagesListView;

public class MessagesActivity extends ActivityWithHeader implements
        OnItemClickListener, OnRefreshListener2<ListView> {

    private LorviNix application;
    private MessagesListView list;
    private MessageAdapter adapter;
    private MessagePager provider;


    /**
     * Created while the activity is being constructed, so the poll and refresh runnables run on
     * that thread's looper.
     */
    private Handler handler = new Handler();

    private ImageView noMessagesView;
    private View transparentView;

    /**
     * Keeps the image from being set twice for one load. onPullDownToRefresh resets it.
     */
    private boolean emptyViewShown = false;

    /**
     * A single instance, so removeCallbacks can cancel a pending poll before a new one is posted.
     */
    private EmptyViewPollRunnable pollAdapterTask = new EmptyViewPollRunnable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (LorviNix) getApplication();
        application.currentActivity = this;

        setContentView(R.layout.activity_messages);

        initViews();
        initList();

        setLeftButton(R.drawable.icon_hamburger, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        showLeftButton();

        setHeaderTitle(R.string.messages_Title);
        setHeaderIcon(R.drawable.icon_header_mailbox);

        // Requests the first page as soon as the views exist.
        getMessages();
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
    public void onStart() {
        super.onStart();
        LorviNix.instance.onStartActivity(this);
    }

    @Override
    public void onStop() {
        LorviNix.instance.onStopActivity(this);
        super.onStop();
    }

    private void getMessages() {
        adapter.requestNextPage();

        // Poll the adapter to know when to show the empty view
        handler.removeCallbacks(pollAdapterTask);
        // The first check comes after 100 ms and later checks every 500 ms. For example, data that
        // loads at 1.2 s is seen at the 1600 ms check.
        handler.postDelayed(pollAdapterTask, 100);
    }

    private void initList() {

        list = (MessagesListView) findViewById(R.id.lt_messages);
        provider = new MessagePager();
        adapter = new MessageAdapter(this, provider);
        list.setAdapter(adapter);
        list.setOnRefreshListener(this);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Object item = parent.getItemAtPosition(position);

        // Items that are null or not a Notification2 are ignored.
        if (item == null || !(item instanceof Notification2)) {
            return;
        }

        // The action string is parsed as a URI and handed to whatever activity handles ACTION_VIEW
        // for it, in a new task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((Notification2) item).action));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void initViews() {

        // A blank full-size view, used as the empty view during a refresh so the no-messages image
        // stays hidden while reloading.
        transparentView = new View(this);
        LayoutParams viewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        transparentView.setLayoutParams(viewLayoutParams);

        noMessagesView = new ImageView(this);
        LayoutParams imageViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        noMessagesView.setScaleType(ScaleType.CENTER_INSIDE);
        noMessagesView.setBackgroundResource(R.color.bg_messages_empty_view);
        noMessagesView.setImageResource(R.drawable.bg_location_not_enabled_);
        noMessagesView.setLayoutParams(imageViewLayoutParams);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView instanceof MessagesListView) {
            list.setEmptyView(transparentView);
            emptyViewShown = false;
            provider.refresh();
            // Refresh completion is signalled right away, not when the data arrives, so the pull
            // indicator stops at once.
            notifyListViewOnRefreshComplete();
            getMessages();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView instanceof MessagesListView) {
            adapter.requestNextPage();
            notifyListViewOnRefreshComplete();
        }
    }

    private class EmptyViewPollRunnable implements Runnable {

        @Override
        public void run() {
            // Stops the polling chain once the activity is finishing.
            if (isFinishing()) {
                return;
            }

            if (!adapter.isLoaded()) {
                handler.postDelayed(this, 500);
            } else if (adapter.isLoaded() && !emptyViewShown) {
                emptyViewShown = true;
                list.setEmptyView(noMessagesView);
            }
        }
    }

    private void notifyListViewOnRefreshComplete() {
        // Posted instead of called directly, so it runs on a later pass of the main loop, after
        // the refresh callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                list.onRefreshComplete();
            }
        });
    }
}
