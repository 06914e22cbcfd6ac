/*
 * Robolectric tests of the offers list screen. signIn simulates a location, signs a fresh account
 * in through the email login and opens the offers activity from the intent that login starts;
 * names reads the campaign names back from the list's adapter. One test checks the offers near the
 * first position, that a pull-up leaves them unchanged, and that a pull-down after moving shows
 * the offers for the new place. The other stops the screen so the viewed offers reach the account,
 * then reopens it against a failing endpoint and checks all three stay in the local database with
 * no new screen opened. Results arrive asynchronously, so conditions are awaited through
 * TestServer.waitFor.
 */
package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.views.OffersListView;
import server.Account;
import server.CampaignApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ViewOffersActivityTest {

    /**
     * Puts the device in central Bucharest, signs a new account in through the email login and
     * opens the screen the login goes to (the offers list).
     */
    static ActivityController<ViewOffersActivity> signIn(Account account) throws Exception {
        moveTo(44.4268, 26.1025);
        account.newsSeen = 1;
        ActivityController<LoginWithEmailActivity> login = TestServer.signIn(account);
        // getNextStartedActivity removes the intent from the shadow's queue; it is the one the
        // email login started, reused below to open the offers screen.
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        // The login screen is paused and stopped before the offers screen is built, the order a
        // real switch of screens follows.
        login.pause().stop();
        // setup() runs create, start and resume and makes the activity visible, so the offers
        // screen starts loading at once.
        return Robolectric.buildActivity(ViewOffersActivity.class, next).setup();
    }

    static void moveTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The shadow LocationManager stores the fix as the last known GPS location and reports it
        // to registered listeners.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * Keeps only adapter items that are Campaign objects, in adapter order, and skips any other
     * rows; an empty adapter gives an empty list.
     */
    static List<String> names(OffersListView list) {
        ListView view = list.getRefreshableView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i) instanceof Campaign) {
                names.add(((Campaign) view.getAdapter().getItem(i)).name);
            }
        }
        return names;
    }

    @Test
    public void showsTheOffersNearTheDeviceAndPagesOnPull() throws Exception {
        ViewOffersActivity activity = signIn(new Account()).get();

        OffersListView list = (OffersListView) activity.findViewById(R.id.offers_list);
        // Offers load asynchronously, so the test waits until at least one campaign shows before
        // comparing.
        TestServer.waitFor(() -> names(list).size() > 0);

        assertEquals(Arrays.asList("Two books, one price", "Pizza Tuesday", "Coffee for two"), names(list));

        // A pull-up asks for the next page; after the main looper idles, the list must still hold
        // exactly the same three offers, with nothing added or repeated.
        activity.onPullUpToRefresh(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Two books, one price", "Pizza Tuesday", "Coffee for two"), names(list));

        // Moving the device and then pulling down must replace the list with the single offer near
        // the new position.
        moveTo(46.7700, 23.5900);
        Thread.sleep(100); // the list takes no refresh within 100 ms of the last
        activity.onPullDownToRefresh(list);
        TestServer.waitFor(() -> names(list).equals(Arrays.asList("Winter shoes")));
    }

    @Test
    public void uploadsTheViewedOffersWhenTheAppStops_andKeepsThemWhenTheUploadFails() throws Exception {
        Account account = new Account();
        ActivityController<ViewOffersActivity> offers = signIn(account);
        OffersListView list = (OffersListView) offers.get().findViewById(R.id.offers_list);
        TestServer.waitFor(() -> names(list).size() == 3);
        // The starting intent is kept so the screen can be reopened later with the same extras.
        Intent intent = offers.get().getIntent();
        // Stopping the screen is what sends the viewed offers to the account.
        offers.pause().stop();
        TestServer.waitFor(() -> account.viewed.size() == 3);
        assertEquals("offer-books", account.viewed.get(0).get("_id").getAsString());

        StubServer server = TestServer.start();
        // Every call to the viewed-offers endpoint now fails with an IOException, so the second
        // upload cannot succeed.
        server.handle("/api/account/viewed", exchange -> {
            throw new IOException("the server fails");
        });
        try {
            ActivityController<ViewOffersActivity> again = Robolectric.buildActivity(ViewOffersActivity.class, intent).setup();
            TestServer.waitFor(() -> names((OffersListView) again.get().findViewById(R.id.offers_list)).size() == 3);
            again.pause().stop();
            // Waits for the failed upload to leave rows in the local store, then idles the main
            // looper so pending callbacks run before counting; all three views must be kept and no
            // screen, such as an error page, may open.
            TestServer.waitFor(() -> LorviNix.instance.viewedOffersDBHelper().countViewedOffers() > 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, LorviNix.instance.viewedOffersDBHelper().countViewedOffers());
            assertNull(shadowOf(again.get()).getNextStartedActivity());
        } finally {
            // Sits in finally so it runs even when an assertion above throws.
            new CampaignApi(server);
        }
    }
}
