/*
 * Robolectric tests of the welcome screen, run against a stub server started in @Before for each
 * test. Each test clicks views and then follows the intents the screen queues through its shadow
 * activity. TestServer.waitFor polls a condition so the tests can wait for asynchronous work. The
 * tests cover the launcher entry and labels, the Facebook path to the news screen with a token the
 * server knows, the legal links loading reachable URLs, and a failed account read that leaves the
 * screen still usable.
 */
package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.facebook.Session;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import server.Account;
import server.AccountApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Assigned before every test; the Facebook test searches its accounts for the session token.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @Test
    public void appStartsOnTheWelcomeScreen() {
        // The package manager resolves the launch intent, so the assertion below checks the
        // manifest's launcher entry and not just that LoginActivity can be built.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ro.lorvinix.app");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // Compared as a list, so both the order and the number of texts on the screen must match.
        assertEquals(Arrays.asList("LorviNix", "Log in with Facebook", "Log in with email", "Create an account",
                "Terms and conditions", "Privacy policy"), TestServer.texts(activity.findViewById(android.R.id.content)));
    }

    @Test
    public void logsInWithFacebook() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_balata_fb).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it once
        // the asynchronous login has started a screen.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(NewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LorviNix.instance.profile.loggedIn && LorviNix.instance.profile.linkedWithFacebook);
        // OR-accumulates over every account, so the check passes when any server account holds the
        // active session's token; an empty account list leaves it false.
        boolean known = false;
        for (Account account : server.accounts) {
            known |= Session.getActiveSession().getAccessToken().equals(account.facebookToken);
        }
        assertTrue(known);
    }

    @Test
    public void opensTheTermsAndPrivacyPages() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] links = { R.id.tv_balata_mention_tos, R.id.tv_balata_mention_privacy };
        String[] urls = { AppConstants.ApiEndpoint.TOS_APP, AppConstants.ApiEndpoint.PRIVACY };
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            // Robolectric does not launch started activities, so the web page screen is built from
            // the intent the click queued.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.promo_webview)).getLastLoadedUrl();

            assertEquals(urls[i], url);
            // Makes a real HTTP request that bypasses any proxy, so the test also needs the page
            // to answer 200.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY)).getResponseCode());
        }
    }

    @Test
    public void welcomeScreenTakesClicksAgainWhenTheAccountCannotBeReadAfterLogin() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // From here every account-info request throws, so the login proceeds until the app tries
        // to read the account.
        server.handle("/api/account/info", exchange -> {
            throw new IOException("the server fails");
        });
        try {
            activity.findViewById(R.id.btn_balata_fb).performClick();
            TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(ErrorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Placed in finally so it runs even when the wait or the assertion above throws.
            new AccountApi(server);
        }

        // After the error, the email button must still start its screen, showing the welcome
        // screen takes clicks again.
        activity.findViewById(R.id.btn_balata_lorvinix_login).performClick();
        assertNotNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(LoginWithEmailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
