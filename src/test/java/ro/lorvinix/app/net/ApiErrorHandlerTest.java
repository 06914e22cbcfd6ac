/*
 * Robolectric tests of how network errors reach the user. One sends an account-info request
 * through the application's network client with a news screen open, then waits for a dialog
 * carrying the session-expired message. The other makes the login endpoint throw, taps the email
 * login button and expects ErrorActivity to start with the general error message.
 */
package ro.lorvinix.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import ro.lorvinix.app.activities.ErrorActivity;
import ro.lorvinix.app.activities.LoginWithEmailActivity;
import ro.lorvinix.app.activities.NewsActivity;
import ro.lorvinix.app.net.request.AccountInfoRequest;
import server.AccountApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorHandlerTest {

    @Test
    public void unauthorizedReplyShowsTheSessionExpiredDialog() throws Exception {
        TestServer.start();
        Robolectric.buildActivity(NewsActivity.class).setup();
        // The request is sent through the shared client on LorviNix.instance rather than from the
        // open screen.
        LorviNix.instance.networkClient().send(new AccountInfoRequest());

        // The dialog appears asynchronously; its window's texts must include the session-expired
        // string.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(TestServer.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(LorviNix.instance.getString(R.string.message_session_expired_login)));
    }

    @Test
    public void serverErrorOpensErrorActivity() throws Exception {
        StubServer server = TestServer.start();
        server.handle("/api/account/login", exchange -> {
            // Throwing here makes every login request fail, which is the server error this test
            // needs.
            throw new IOException("the server fails");
        });
        try {
            LoginWithEmailActivity activity = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
            activity.findViewById(R.id.btn_balata_lorvinix_login).performClick();
            TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

            Intent error = shadowOf(activity).getNextStartedActivity();
            assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
            // The error screen receives its message through the error extra, which must be the
            // general one.
            assertEquals(LorviNix.instance.getString(R.string.error_message_general), error.getStringExtra("error"));
        } finally {
            // Sits in finally so it runs even when an assertion above throws.
            new AccountApi(server);
        }
    }
}
