package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import ro.lorvinix.app.views.MessagesListView;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void readsMessagesAndOpensAMessagesAction() throws Exception {
        RewardsTest.signIn(TestServer.start());
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView list = ((MessagesListView) activity.findViewById(R.id.lt_messages)).getRefreshableView();
        // The adapter count includes header and footer rows, so they are subtracted before
        // comparing with 3.
        TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        // Also waits for layout, because getChildAt below needs the row views to exist and not
        // just the adapter data.
        TestServer.waitFor(() -> list.getChildCount() > 3);
        assertTrue(TestServer.texts(list).containsAll(Arrays.asList("Welcome", "A coffee on us", "Autumn fair")));

        // List positions count the headers first, so adding 2 selects the third message; with one
        // header this is position 3.
        int position = list.getHeaderViewsCount() + 2;
        list.performItemClick(list.getChildAt(position), position, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("lorvinix://browse?url=http://fair.example/autumn", view.getDataString());
        DeepLinkActivity router = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        Intent browse = shadowOf(router).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("http://fair.example/autumn", browse.getStringExtra("url"));
    }
}
