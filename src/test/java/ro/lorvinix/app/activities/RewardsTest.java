/*
 * Reward screen tests that run after a Facebook sign-in through the welcome screen. signIn is
 * static and MessagesTest uses it as well. It returns the server account whose Facebook token
 * matches the active session, and the tests use that account to set or check points on the server.
 * The tests cover the reward grid and a reward earning points for being viewed, a reward opened
 * while signed out that first asks for login, and the side menu's points and tabs.
 */
package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.Session;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import server.Account;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    /** Signs a new user in from the welcome screen with Facebook; returns the server's account. */
    static Account signIn(StubServer server) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_balata_fb).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The match uses the active session's token, because the login creates or finds the server
        // account by it; with no match the loop falls through to the AssertionError.
        for (Account account : server.accounts) {
            if (Session.getActiveSession().getAccessToken().equals(account.facebookToken)) {
                return account;
            }
        }
        throw new AssertionError("no account");
    }

    @Test
    public void browsesRewardsAndOpensOneThatEarnsItsViewPoints() throws Exception {
        Account account = signIn(server);
        ViewRewardsActivity rewards = Robolectric.buildActivity(ViewRewardsActivity.class).setup().get();
        GridView grid = (GridView) rewards.findViewById(R.id.rewards_list);
        // Waits until the grid's adapter holds two rewards loaded from the server.
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 2);

        grid.performItemClick(null, 0, 0);
        DisplayRewardActivity reward = Robolectric.buildActivity(DisplayRewardActivity.class, shadowOf(rewards).getNextStartedActivity()).setup().get();
        TextView description = (TextView) reward.findViewById(R.id.description);
        TestServer.waitFor(() -> description.getText().length() > 0);
        assertEquals("A free coffee of your choice at Cafeneaua Veche, for 100 points.", description.getText().toString());
        assertEquals("REDEEM", ((TextView) reward.findViewById(R.id.scan)).getText().toString());

        // Advances the main looper by 10 seconds so the open reward's delayed work can run;
        // afterwards the points must reach 5 in the app and on the server.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        TestServer.waitFor(() -> LorviNix.instance.profile.lorvinixPoints == 5);
        assertEquals(5, account.profile.lorvinixPoints);
    }

    @Test
    public void rewardOpenedSignedOutAsksToLogInThenShowsTheReward() throws Exception {
        ActivityController<DisplayRewardActivity> controller = Robolectric.buildActivity(DisplayRewardActivity.class,
                new Intent().putExtra("rewardId", "reward-cinema")).setup();
        // Signed out, the reward screen shows a dialog, and its positive button starts the login
        // screen.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positivehit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        signIn(server);
        // Pausing and resuming lets the screen load the reward now that a user is signed in.
        controller.pause().resume();
        TextView description = (TextView) controller.get().findViewById(R.id.description);
        TestServer.waitFor(() -> description.getText().length() > 0);
        controller.get().findViewById(R.id.scan_container).performClick();
        // The new account has too few points, so tapping redeem only shows a toast.
        assertEquals("Collect 250 more points to redeem this reward.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenuShowsThePointsAndOpensEachTab() throws Exception {
        // Sets the points on the server account; the wait below holds until the app has fetched
        // them.
        signIn(server).profile.lorvinixPoints = 40;
        ViewRewardsActivity activity = Robolectric.buildActivity(ViewRewardsActivity.class).setup().get();
        TestServer.waitFor(() -> LorviNix.instance.profile.lorvinixPoints == 40);
        activity.findViewById(R.id.left).performClick();
        assertEquals(Arrays.asList("40", "points available"), Arrays.asList(
                ((TextView) activity.findViewById(R.id.points_amount)).getText().toString(),
                ((TextView) activity.findViewById(R.id.points_label)).getText().toString()));

        // Tabs and screens pair up by index; both the settings tab and the help tab expect
        // SettingsActivity.
        int[] tabs = { R.id.fragment_menu_v_tab_location, R.id.fragment_menu_v_tab_rewards, R.id.fragment_menu_v_tab_budget,
                R.id.fragment_menu_v_settings, R.id.fragment_menu_v_warning_messages, R.id.fragment_menu_v_help };
        Class<?>[] screens = { ViewOffersActivity.class, ViewRewardsActivity.class, ClippedOffersActivity.class,
                SettingsActivity.class, MessagesActivity.class, SettingsActivity.class };
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Idles the looper 250 ms so the menu's delayed step starts the screen before the
            // check.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
