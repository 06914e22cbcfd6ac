/*
 * Drives the offer screen end to end against the stub server. Each test signs in a fresh account,
 * opens an offer and uses one feature, then checks both the screen and the account record the
 * server keeps. Robolectric records started intents without launching them, so the open, show and
 * answer helpers build the next screen from the recorded intent and hand its result back to the
 * caller by hand. Every wait goes through TestServer.waitFor, which idles the main looper where
 * the server's replies arrive.
 */
package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import ro.lorvinix.app.adapters.RenderedOfferAdapter;
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.views.OffersListView;
import server.Account;

@RunWith(RobolectricTestRunner.class)
public class DisplayOfferActivityTest {

    /** Taps the offer in the list and opens the offer screen the tap starts, once it shows the offer. */
    static DisplayOfferActivity open(ViewOffersActivity offers, String name) throws Exception {
        // The pull-to-refresh wrapper holds the real ListView, whose adapter positions are used
        // for the click.
        ListView list = ((OffersListView) offers.findViewById(R.id.offers_list)).getRefreshableView();
        // The list fills asynchronously, so clicking waits until the name is present.
        TestServer.waitFor(() -> ViewOffersActivityTest.names((OffersListView) offers.findViewById(R.id.offers_list)).contains(name));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items may be rows other than Campaigns, hence the type check; if the name
            // appears twice, both rows are clicked and only the earliest recorded intent is used
            // below.
            if (list.getAdapter().getItem(i) instanceof Campaign && ((Campaign) list.getAdapter().getItem(i)).name.equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        // getNextStartedActivity removes the intent the tap recorded and builds the offer screen
        // from it.
        DisplayOfferActivity offer = Robolectric.buildActivity(DisplayOfferActivity.class, shadowOf(offers).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> ((TextView) offer.findViewById(R.id.offerDescriptionText)).length() > 0);
        return offer;
    }

    /** Shows the screen the caller started last. */
    static Activity show(Activity caller, Class<? extends Activity> screen) {
        // peek leaves the intent queued, so answer can later take it with getNextStartedActivity
        // and pair it with the result; calling answer without an earlier show takes whatever
        // intent is next.
        return Robolectric.buildActivity(screen, shadowOf(caller).peekNextStartedActivity()).setup().get();
    }

    /** Taps the button (if any) of the shown screen and hands its result back to the caller that started it. */
    static void answer(Activity caller, Activity shown, int button) throws Exception {
        // 0 means no tap, for screens that finish on their own, such as the transparent share
        // screens.
        if (button != 0) {
            shown.findViewById(button).performClick();
        }
        TestServer.waitFor(shown::isFinishing);
        // Delivers the shown screen's result code and intent to the caller's result handling, as
        // the framework would on finish.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    /**
     * Assumes the id names a TextView; any other view type throws ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsImagesTextCommentsAndShopMap_andTheViewPointsReachTheMenu() throws Exception {
        // signIn returns a controller; get() is the offers screen it opened after login.
        ViewOffersActivity offers = ViewOffersActivityTest.signIn(new Account()).get();
        DisplayOfferActivity activity = open(offers, "Coffee for two");

        List<String> texts = TestServer.texts(activity.findViewById(R.id.activityContent));
        assertTrue(texts.containsAll(Arrays.asList("Two cappuccinos for the price of one, every morning until 11.",
                "Ioana P.", "Great coffee, friendly staff.", "Mihai D.", "Buy one get one, works as promised.",
                "Cafe Universitate, Bd. Regina Elisabeta 5, Bucharest (44.4355, 26.1015)\n")));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.offerImagePager);
        assertEquals(2, pager.getAdapter().getCount());
        // the served images are square, the placeholder is not
        ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.offer_details_image);
        // Waits until a served image has replaced the placeholder in the first page.
        TestServer.waitFor(() -> image.getDrawable().getIntrinsicWidth() == image.getDrawable().getIntrinsicHeight());

        // Advances the main looper's clock by ten seconds so tasks posted with up to that delay
        // run; the points message is then awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestServer.waitFor(() -> TestServer.texts(activity.getWindow().getDecorView()).contains("You won 5 points for viewing this offer!"));
        activity.finish();
        offers.findViewById(R.id.left).performClick();
        // The menu, opened with the left button, shows the 5 points the view earned.
        assertEquals("5", text(offers, R.id.points_amount));
    }

    @Test
    public void clippedOffersShowOnlyTheClippedOnes_orTheEmptyView() throws Exception {
        ViewOffersActivity offers = ViewOffersActivityTest.signIn(new Account()).get();
        // Opens the menu, then the budget tab, which starts the clipped offers screen after a
        // delay that the 250 ms idle covers.
        offers.findViewById(R.id.left).performClick();
        offers.findViewById(R.id.fragment_menu_v_tab_budget).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ActivityController<ClippedOffersActivity> clipped = Robolectric.buildActivity(ClippedOffersActivity.class, shadowOf(offers).getNextStartedActivity()).setup();
        ListView list = ((OffersListView) clipped.get().findViewById(R.id.offer_gallery)).getRefreshableView();
        // The list has a header, so the adapter is wrapped in a HeaderViewListAdapter; the test
        // waits until the wrapped adapter reports loaded.
        TestServer.waitFor(() -> ((RenderedOfferAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A fresh account has no clipped offers, so the empty view shows.
        assertEquals(View.VISIBLE, ((ImageView) list.getEmptyView()).getVisibility());
        // The first clipped screen is taken through pause, stop and destroy before another one is
        // built.
        clipped.pause().stop().destroy();

        DisplayOfferActivity offer = open(offers, "Pizza Tuesday");
        assertEquals("Clip this offer", text(offer, R.id.offerFooterText));
        offer.findViewById(R.id.offerFooter).performClick();
        TestServer.waitFor(() -> text(offer, R.id.offerFooterText).equals("Clipped"));
        // A second tap on an offer already clipped only shows a toast.
        offer.findViewById(R.id.offerFooter).performClick();
        assertEquals("This offer is in your clipped offers.", ShadowToast.getTextOfLatestToast());
        offer.finish();

        // Built from a plain intent rather than a recorded one, so it loads the list afresh and
        // must now hold exactly the one offer.
        ClippedOffersActivity again = Robolectric.buildActivity(ClippedOffersActivity.class, new Intent(offers, ClippedOffersActivity.class)).setup().get();
        OffersListView againList = (OffersListView) again.findViewById(R.id.offer_gallery);
        TestServer.waitFor(() -> ViewOffersActivityTest.names(againList).equals(Arrays.asList("Pizza Tuesday")));
    }

    @Test
    public void lovesAndUnlovesAnOffer() throws Exception {
        Account account = new Account();
        DisplayOfferActivity offer = open(ViewOffersActivityTest.signIn(account).get(), "Coffee for two");
        int loves = Integer.parseInt(text(offer, R.id.offerLoveCount));

        offer.findViewById(R.id.offerSocialHeart).performClick();
        answer(offer, show(offer, LoveActivity.class), R.id.btn_dialog_love);
        // Checked without waiting: the count already changed when the love result was handled,
        // while the server record is awaited on the next line.
        assertEquals(String.valueOf(loves + 1), text(offer, R.id.offerLoveCount));
        TestServer.waitFor(() -> account.loved.contains("offer-coffee"));

        offer.findViewById(R.id.offerSocialHeart).performClick();
        // The cancel button undoes the love: the count returns to its start value and the
        // account's loved list empties.
        answer(offer, show(offer, LoveActivity.class), R.id.btn_dialog_love_cancel);
        assertEquals(String.valueOf(loves), text(offer, R.id.offerLoveCount));
        TestServer.waitFor(() -> account.loved.isEmpty());
    }

    @Test
    public void writesACommentOf140CharactersAtMost_andReportsAComment() throws Exception {
        Account account = new Account();
        DisplayOfferActivity offer = open(ViewOffersActivityTest.signIn(account).get(), "Coffee for two");
        LinearLayout comments = (LinearLayout) offer.findViewById(R.id.offerComments);
        int count = comments.getChildCount();

        offer.findViewById(R.id.offerSocialCommentBtn).performClick();
        Activity writing = show(offer, CommentActivity.class);
        // 150 characters, 10 over the field's limit.
        char[] text = new char[150];
        Arrays.fill(text, 'a');
        ((EditText) writing.findViewById(R.id.comment_text_edit)).setText(new String(text));
        // The field keeps only 140 of the 150 characters, and the posted comment below holds
        // exactly those first 140.
        assertEquals(140, ((EditText) writing.findViewById(R.id.comment_text_edit)).length());
        answer(offer, writing, R.id.comment_ok_button);
        TestServer.waitFor(() -> comments.getChildCount() == count + 1);
        // The new comment is appended after the existing ones, at index count.
        assertEquals(new String(text, 0, 140), ((TextView) comments.getChildAt(count).findViewById(R.id.text)).getText().toString());

        View row = comments.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A swipe of 390 px to the right across the row, with all three events at the same time
        // stamp, before the flag button is tapped.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 400, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 10, 0));
        row.findViewById(R.id.flag).performClick();
        answer(offer, show(offer, FlagActivity.class), R.id.positive_button);
        assertEquals("Thank you. The comment was reported.", ShadowToast.getTextOfLatestToast());
        // The server holds exactly one report, named by offer and comment.
        assertEquals(Arrays.asList("offer-coffee#1"), account.reported);
    }

    @Test
    public void sharesOnFacebookTwitterAndGooglePlusForPoints() throws Exception {
        Account account = new Account();
        DisplayOfferActivity offer = open(ViewOffersActivityTest.signIn(account).get(), "Pizza Tuesday");
        // Counts taken as text before sharing; each share is then confirmed by its count text
        // changing.
        String[] shares = { text(offer, R.id.offerFacebookCount), text(offer, R.id.offerTweetsCount), text(offer, R.id.offerGooglePlusCount) };

        offer.findViewById(R.id.offerSocialFacebook).performClick();
        Activity facebook = show(offer, FacebookActivity.class);
        facebook.findViewById(R.id.positive_button).performClick();
        // The inner transparent screen is answered to the Facebook screen first, and only then
        // does the Facebook screen's result reach the offer.
        answer(facebook, show(facebook, TransparentFacebookActivity.class), 0);
        answer(offer, facebook, 0);
        TestServer.waitFor(() -> !text(offer, R.id.offerFacebookCount).equals(shares[0]));
        // Each share adds 10 points to the account, so the totals run 10, 20 and 30.
        assertEquals(10, account.profile.lorvinixPoints);

        offer.findViewById(R.id.offerSocialTwitter).performClick();
        Activity twitter = show(offer, TwitterActivity.class);
        twitter.findViewById(R.id.btnSendSocial).performClick();
        answer(twitter, show(twitter, TransparentTwitterActivity.class), 0);
        answer(offer, twitter, 0);
        TestServer.waitFor(() -> !text(offer, R.id.offerTweetsCount).equals(shares[1]));
        assertEquals(20, account.profile.lorvinixPoints);

        offer.findViewById(R.id.offerSocialGooglePlus).performClick();
        Activity gplus = show(offer, GPlusActivity.class);
        gplus.findViewById(R.id.positive_button).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(gplus).peekNextStartedActivity().getAction());
        // The send intent goes to another app, so its RESULT_OK is delivered by hand.
        shadowOf(gplus).receiveResult(shadowOf(gplus).getNextStartedActivity(), Activity.RESULT_OK, null);
        answer(offer, gplus, 0);
        TestServer.waitFor(() -> !text(offer, R.id.offerGooglePlusCount).equals(shares[2]));
        assertEquals(30, account.profile.lorvinixPoints);
        // The app's in-memory profile must agree with the server's total.
        assertEquals(30, LorviNix.instance.profile.lorvinixPoints);
    }

    @Test
    public void viewPointsStillComeWhenTheOfferIsLeftWithinTenSecondsAndShownAgain() throws Exception {
        ViewOffersActivity offers = ViewOffersActivityTest.signIn(new Account()).get();
        // Opens the offer straight from an offerId extra instead of through the list.
        ActivityController<DisplayOfferActivity> offer = Robolectric.buildActivity(DisplayOfferActivity.class,
                new Intent(offers, DisplayOfferActivity.class).putExtra("offerId", "offer-coffee")).setup();
        TestServer.waitFor(() -> ((TextView) offer.get().findViewById(R.id.offerDescriptionText)).length() > 0);

        // Five seconds away from the screen, then ten after it is shown again; the points message
        // must still appear.
        offer.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        offer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestServer.waitFor(() -> TestServer.texts(offer.get().getWindow().getDecorView()).contains("You won 5 points for viewing this offer!"));
    }
}
