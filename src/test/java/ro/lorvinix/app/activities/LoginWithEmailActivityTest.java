/*
 * Checks email login against the stub server: a wrong password must show the server's refusal, and
 * the right password on the same screen must then log in. The account is added to the server
 * before the activity is built. Each click is followed by a waitFor, on the error text in the
 * window or on a started activity, because the request completes asynchronously.
 */
package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import server.Account;

@RunWith(RobolectricTestRunner.class)
public class LoginWithEmailActivityTest {

    @Test
    public void logsInWithEmailAfterTheServerRefusesAWrongPassword() throws Exception {
        // The server checks the typed credentials against this account; its first name is later
        // read back from the app's profile.
        Account account = new Account();
        account.email = "ana@example.ro";
        account.password = "secret1";
        account.profile.firstName = "Ana";
        TestServer.start().accounts.add(account);
        LoginWithEmailActivity activity = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_email)).setText("ana@example.ro");
        EditText password = (EditText) activity.findViewById(R.id.et_login_password);

        password.setText("wrong");
        activity.findViewById(R.id.btn_balata_lorvinix_login).performClick();
        TestServer.waitFor(() -> TestServer.texts(activity.getWindow().getDecorView()).contains("Wrong email address or password."));

        // Reuses the same screen and fields, which shows a refused login leaves the form usable
        // for a retry.
        password.setText("secret1");
        activity.findViewById(R.id.btn_balata_lorvinix_login).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LorviNix.instance.profile.loggedIn);
        assertEquals("Ana", LorviNix.instance.profile.firstName);
    }
}
