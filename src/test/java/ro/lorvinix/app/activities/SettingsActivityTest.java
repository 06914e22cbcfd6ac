/*
 * Settings screen tests, each run after @Before signs in by email an account with a name, 120
 * points, a photo URL on the stub server and a newsSeen count equal to the number of seeded news
 * items. Each test drives one settings flow by clicking and then checks the app's LorviNix
 * profile, the server-side account, or both. The local waitFor idles the main looper 50 ms on
 * every poll, because many flows reveal their views through delayed steps. headerPhoto reports the
 * header image only once it is a loaded bitmap.
 */
package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.Session;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import server.Account;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StubServer server;
    private Account account;
    /** The screen the app opens once signed in. */
    private Intent signedIn;

    /** Signs a user in with email through the app (a fresh start has no Facebook session). */
    @Before
    public void signIn() throws Exception {
        server = TestServer.start();
        Session.setActiveSession(null);
        account = new Account();
        account.profile.firstName = "Ana";
        account.profile.lastName = "Pop";
        account.profile.lorvinixPoints = 120;
        account.profile.photo = server.base() + "img/avatar.png";
        // newsSeen is set to the number of news items in the server's seed.
        account.newsSeen = server.seed.getAsJsonArray("news").size();
        LoginWithEmailActivity login = TestServer.signIn(account).get();
        signedIn = shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void opensSettingsFromTheMenuAndShowsTheAccount() throws Exception {
        ViewOffersActivity offers = Robolectric.buildActivity(ViewOffersActivity.class, signedIn).setup().get();
        // Opens the side menu first so its settings entry can be clicked.
        offers.findViewById(R.id.left).performClick();
        offers.findViewById(R.id.fragment_menu_v_settings).performClick();
        waitFor(() -> shadowOf(offers).peekNextStartedActivity() != null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(offers).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.left).performClick();

        assertEquals("Ana Pop", ((TextView) settings.findViewById(R.id.header_title)).getText().toString());
        assertEquals("120", ((TextView) settings.findViewById(R.id.points_amount)).getText().toString());
        // The photo loads from the server asynchronously; the wait holds until the header shows a
        // 96 px wide bitmap.
        waitFor(() -> headerPhoto(settings) != null && headerPhoto(settings).getWidth() == 96);
    }

    @Test
    public void uploadsAPickedAndCroppedPhoto() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.Images.Media.DISPLAY_NAME, "holiday.jpg");
        // Inserting into the media store yields a URI whose DATA column is a file path; the test
        // writes a 400x300 blue JPEG there for the picker to return.
        Uri picture = settings.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Cursor row = settings.getContentResolver().query(picture, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        settings.findViewById(R.id.profileIcon).performClick();
        // The dialog's positive button starts the gallery pick for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.positivehit).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick with the picture's URI makes the settings screen start the crop
        // activity for a result next.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Intent cropRequest = shadowOf(settings).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
        // The crop's result is passed back by hand, and the upload to the server then starts.
        shadowOf(settings).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        waitFor(() -> account.photoJpeg != null);
        // The server stores the uploaded JPEG, which must be 262 px wide; the header then shows
        // the same width once it reloads.
        assertEquals(262, ImageIO.read(new ByteArrayInputStream(account.photoJpeg)).getWidth());
        waitFor(() -> headerPhoto(settings) != null && headerPhoto(settings).getWidth() == 262);
        // The profile's photo URL becomes the server's URL followed by a ?ts= query.
        assertTrue(LorviNix.instance.profile.photo.startsWith(account.profile.photo + "?ts="));
    }

    @Test
    public void logsOutAndClosesTheSettingsWithTheSessionCleared() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Checked first, so the empty secret after logout shows that logout cleared it.
        assertFalse(LorviNix.instance.lorviNixSharedApiSecret.isEmpty());
        settings.findViewById(R.id.changeLogin).performClick();
        waitFor(settings::isFinishing);

        assertEquals(settings.getString(R.string.settings_account_logged_out), ShadowToast.getTextOfLatestToast());
        assertFalse(LorviNix.instance.profile.loggedIn);
        assertTrue(LorviNix.instance.networkClient().getCookies().isEmpty());
        assertEquals("", LorviNix.instance.lorviNixSharedApiSecret);
        // No server session may still belong to the account, which shows the logout reached the
        // server.
        for (StubServer.Session session : server.sessions.values()) {
            assertFalse(session.account == account);
        }
    }

    @Test
    public void linksTheAccountWithFacebook() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.linkFacebook).performClick();
        // The link button is hidden once linking completes; afterwards the server holds the
        // session token and fbMerged is 1.
        waitFor(() -> settings.findViewById(R.id.linkFacebook).getVisibility() != android.view.View.VISIBLE);

        assertEquals(Session.getActiveSession().getAccessToken(), account.facebookToken);
        assertEquals(1, account.profile.fbMerged);
        assertTrue(LorviNix.instance.profile.linkedWithFacebook);
    }

    @Test
    public void choosesWhenThePinIsAskedThroughThePinScreen() throws Exception {
        account.profile.pinSet = true;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waits until the app profile has picked up pinSet from the server, before the PIN
        // settings are opened.
        waitFor(() -> LorviNix.instance.profile.pinSet);
        settings.findViewById(R.id.changePIN).performClick();
        waitFor(() -> settings.findViewById(R.id.pin_settings_over) != null);

        settings.findViewById(R.id.pin_settings_over).performClick();
        Intent pin = shadowOf(settings).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("true", pin.getStringExtra("changeFreq"));
        // The "over" option starts the PIN screen with changeFreq and freq extras, so the PIN is
        // checked before the frequency changes.
        assertEquals("over", pin.getStringExtra("freq"));
        settings.findViewById(R.id.pin_settings_always).performClick();
        // The "always" option starts no PIN screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.pin_settings_change_pin).performClick();
        assertEquals("true", shadowOf(settings).getNextStartedActivity().getStringExtra("changePin"));
    }

    @Test
    public void addsValidatesAndDeletesThePaymentPhone() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.changePIN).performClick();
        waitFor(() -> settings.findViewById(R.id.pin_settings_payment) != null);
        settings.findViewById(R.id.pin_settings_payment).performClick();
        waitFor(() -> settings.findViewById(R.id.payment_settings_ctb) != null);
        settings.findViewById(R.id.payment_settings_ctb).performClick();
        waitFor(() -> settings.findViewById(R.id.fragment_phone_edit_b_next) != null);

        ((EditText) settings.findViewById(R.id.fragment_phone_edit_e_phone_number)).setText("0722 123 456");
        settings.findViewById(R.id.fragment_phone_edit_b_next).performClick();
        waitFor(() -> settings.findViewById(R.id.fragment_verification_b_next) != null);
        EditText code = (EditText) settings.findViewById(R.id.fragment_verification_e_security_code);
        // Picks a code that differs from the server's: 111111 when the real code is 000000,
        // otherwise 000000.
        code.setText(account.ctbCode.equals("000000") ? "111111" : "000000");
        settings.findViewById(R.id.fragment_verification_b_next).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        // The wrong code starts the error screen, which shows the server's message.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(TestServer.texts(error.findViewById(android.R.id.content)).contains("The code is wrong. Please enter the code sent to your phone."));

        // Entering the server's code validates the phone; the number is shown without spaces, 0722
        // 123 456 becoming 0722123456.
        code.setText(account.ctbCode);
        settings.findViewById(R.id.fragment_verification_b_next).performClick();
        waitFor(() -> settings.findViewById(R.id.fragment_phone_number_b_delete) != null);
        assertEquals("0722123456", ((TextView) settings.findViewById(R.id.fragment_phone_number_v_number_value)).getText().toString());
        assertEquals("validated", account.profile.payment.ctb.state);
        // Deleting sets the payment phone inactive on the server, and the payment list shows it as
        // disabled.
        settings.findViewById(R.id.fragment_phone_number_b_delete).performClick();
        waitFor(() -> settings.findViewById(R.id.payment_settings_ctb) != null);
        assertEquals("inactive", account.profile.payment.ctb.state);
        assertEquals("disabled", ((TextView) settings.findViewById(R.id.payment_settings_ctb_text)).getText().toString());
    }

    @Test
    public void storesNotificationSettingsOnTheServerWhenTheScreenCloses() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.configPushNotifications).performClick();
        waitFor(() -> settings.findViewById(R.id.notification_settings_seekbar) != null);

        ((SeekBar) settings.findViewById(R.id.notification_settings_seekbar)).setProgress(3);
        // With the slider at 3 and the disabled option chosen, the count reads 4 and the server
        // must end with quiet hours off.
        settings.findViewById(R.id.disabled).performClick();
        assertEquals("4", ((TextView) settings.findViewById(R.id.notification_settings_count)).getText().toString());
        // Settings are sent only when the screen closes, so back is pressed before the server-side
        // account is awaited.
        settings.onBackPressed();
        waitFor(() -> account.profile.ppd == 4 && !account.profile.quietHours);
    }

    @Test
    public void placesTheNotificationSliderAtTheStoredCount() throws Exception {
        account.profile.ppd = 3;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> LorviNix.instance.profile.notifications == 3);
        settings.findViewById(R.id.configPushNotifications).performClick();
        waitFor(() -> settings.findViewById(R.id.notification_settings_seekbar) != null);

        SeekBar slider = (SeekBar) settings.findViewById(R.id.notification_settings_seekbar);
        assertEquals("3", ((TextView) settings.findViewById(R.id.notification_settings_count)).getText().toString());
        // Moves the slider one step from where the stored count placed it; the count then reads 4,
        // and after back the server holds 4.
        slider.setProgress(slider.getProgress() + 1);
        assertEquals("4", ((TextView) settings.findViewById(R.id.notification_settings_count)).getText().toString());
        settings.onBackPressed();
        waitFor(() -> account.profile.ppd == 4);
    }

    @Test
    public void addsValidatesAndRemovesTheAccountPhone() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.configPushNotifications).performClick();
        waitFor(() -> settings.findViewById(R.id.notification_settings_phone) != null);
        settings.findViewById(R.id.notification_settings_phone).performClick();
        waitFor(() -> settings.findViewById(R.id.phone_number2_submit) != null);

        ((EditText) settings.findViewById(R.id.phone_number2_number)).setText("+40722123456");
        settings.findViewById(R.id.phone_number2_submit).performClick();
        waitFor(() -> settings.findViewById(R.id.phone_code_validate) != null);
        ((EditText) settings.findViewById(R.id.phone_code_code)).setText(account.phoneCode);
        // The code the server generated for the account is typed in, and validating it must show
        // the number as validated.
        settings.findViewById(R.id.phone_code_validate).performClick();
        waitFor(() -> settings.findViewById(R.id.phone_verification_delete) != null);
        assertEquals("+40722123456", ((TextView) settings.findViewById(R.id.phone_verification_number)).getText().toString());
        assertEquals("validated", account.profile.phone.state);

        settings.findViewById(R.id.phone_verification_delete).performClick();
        waitFor(() -> settings.findViewById(R.id.phone_number2_submit) != null);
        // Removing the number sets it inactive both on the server and in the app's profile.
        assertEquals("inactive", account.profile.phone.state);
        assertEquals("inactive", LorviNix.instance.profile.phone.state);
    }

    /** The photo the settings header shows once it has loaded, or null. */
    private static Bitmap headerPhoto(SettingsActivity settings) {
        ImageView icon = (ImageView) settings.findViewById(R.id.header_icon);
        // Any drawable other than a BitmapDrawable counts as not loaded, which gives null.
        return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap() : null;
    }

    /** Waits as TestServer.waitFor does, letting the screens' delayed steps (slides, menu) run. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestServer.waitFor(() -> {
            // Each poll first advances the main looper by 50 ms of delayed work and then reads the
            // condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
