package ro.lorvinix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ro.lorvinix.app.activities.LoginWithEmailActivity;
import server.Account;
import server.StubServer;

/**
 * Starts the stub server once per JVM, on the port surefire passes (-Dlorvinix.port), for every
 * test that talks to it (StubServer.start hands back the one already running); and waits for the
 * app's replies, which arrive on the main looper.
 */
public final class TestServer {

    /**
     * Also drops the error toasts an earlier test left queued: Crouton's queue outlives a test,
     * while the timer that would take them down does not.
     */
    public static synchronized StubServer start() throws IOException {
        Crouton.cancelAllCroutons();
        return StubServer.start(Integer.getInteger(StubServer.PORT_PROPERTY, StubServer.DEFAULT_PORT));
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the shown text views and buttons under view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Adds the account to the server with a new email and signs it in through the app's email
     * login; the login screen has then started the screen the app opens next.
     */
    public static ActivityController<LoginWithEmailActivity> signIn(Account account) throws Exception {
        account.email = "user" + System.nanoTime() + "@example.ro";
        account.password = "secret1";
        start().accounts.add(account);
        ActivityController<LoginWithEmailActivity> login = Robolectric.buildActivity(LoginWithEmailActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.et_login_email)).setText(account.email);
        ((EditText) login.get().findViewById(R.id.et_login_password)).setText(account.password);
        login.get().findViewById(R.id.btn_balata_lorvinix_login).performClick();
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        return login;
    }
}
