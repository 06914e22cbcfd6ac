/*
 * Registers a new account through the first sign-up screen, then tries the same email again on a
 * new screen and expects the server to refuse it. The signUp helper fills in the form, picks male
 * and clicks register without waiting. Each caller therefore waits itself, either for the next
 * screen or for the error text.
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

@RunWith(RobolectricTestRunner.class)
public class RegisterStepOneActivityTest {

    @Test
    public void registersANewAccountAndRefusesItsEmailASecondTime() throws Exception {
        TestServer.start();
        // The first registration must land on the news screen with the profile logged in and the
        // typed first name.
        RegisterStepOneActivity activity = signUp("dan@example.ro");
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LorviNix.instance.profile.loggedIn);
        assertEquals("Dan", LorviNix.instance.profile.firstName);

        // The server already holds the account from the first registration, so the same email must
        // show the duplicate message.
        RegisterStepOneActivity again = signUp("dan@example.ro");
        TestServer.waitFor(() -> TestServer.texts(again.getWindow().getDecorView()).contains("An account with this email address already exists."));
    }

    private static RegisterStepOneActivity signUp(String email) {
        RegisterStepOneActivity activity = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.firstName)).setText("Dan");
        ((EditText) activity.findViewById(R.id.lastName)).setText("Ionescu");
        // Fills in every field, including the gender, before register is clicked.
        activity.findViewById(R.id.male).performClick();
        activity.findViewById(R.id.register).performClick();
        return activity;
    }
}
