/*
 * Robolectric tests of the web-page screens, each run against a server started before it. The
 * first taps LoginActivity's button, opens the news screen from the intent the login starts and
 * checks the URL its WebView loads. Because the shadow WebView downloads nothing, it fetches that
 * URL directly, then expects a tap on a sibling view to start the offers list and finish the news
 * screen. The second checks that a shop link with two parameters reaches the server whole and that
 * the BrowseActivity bridge opens a URI and closes its screen. It also checks that the
 * WebViewActivity bridge, called from another thread, shrinks the content wrapper.
 */
package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.R;
import ro.lorvinix.app.TestServer;
import ro.lorvinix.app.views.ContentWrapper;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void newsPageAfterALoginThatAsksForItThenOffers() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_balata_fb).performClick();
        // The click's outcome arrives asynchronously; peek leaves the intent queued for
        // getNextStartedActivity on the next line.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView page = (WebView) news.findViewById(R.id.wv_news);
        assertEquals(AppConstants.ApiEndpoint.NEWS, shadowOf(page).getLastLoadedUrl());
        // Proxy.NO_PROXY makes the connection go straight to the URL rather than through any
        // system proxy.
        try (InputStream in = new URL(AppConstants.ApiEndpoint.NEWS).openConnection(Proxy.NO_PROXY).getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Welcome to LorviNix"));
        }

        ((ViewGroup) page.getParent()).getChildAt(2).performClick();
        // The tap above is on the view at index 2 of the WebView's parent; it must start the
        // offers list and finish the news screen.
        assertEquals(ViewOffersActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertTrue(news.isFinishing());
    }

    @Test
    public void browsePageAndTheJsBridges() throws Exception {
        TestServer.start();
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, new Intent().putExtra("url", "http://shop.example/list?cat=books&page=2")).setup().get();
        WebView page = (WebView) browse.findViewById(R.id.aboutus);
        // The whole link, both parameters, reaches the server.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openConnection(Proxy.NO_PROXY).getInputStream()) {
            // Inside the attribute the ampersand is written as &amp;, so this match also shows
            // page=2 was not dropped.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("href=\"http://shop.example/list?cat=books&amp;page=2\""));
        }
        ((BrowseActivity.WebViewJSInterface) shadowOf(page).getJavascriptInterface("LorviNixApp"))
                .openUriAndClose("lorvinix://reward?rewardId=reward-coffee", true);
        Intent view = shadowOf(browse).getNextStartedActivity();
        // Action and data are joined into one string so a failure message shows both.
        assertEquals(Intent.ACTION_VIEW + " lorvinix://reward?rewardId=reward-coffee", view.getAction() + " " + view.getDataString());
        assertTrue(browse.isFinishing());

        // The page's script calls the bridge on a thread of its own.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", AppConstants.ApiEndpoint.TOS_APP)).setup().get();
        // The bridge method runs on a new thread and is joined, so the call has returned before
        // the main looper is idled.
        Thread bridge = new Thread(((WebViewActivity.WebViewJSInterface) shadowOf((WebView) web.findViewById(R.id.promo_webview))
                .getJavascriptInterface("LorviNixApp"))::openSideMenu);
        bridge.start();
        bridge.join();
        // Advances the main looper by two animation lengths, enough for any animation the bridge
        // started to end before isShrunk is read.
        ShadowLooper.idleMainLooper(ContentWrapper.ANIMATION_DURATION_MILLIS * 2, TimeUnit.MILLISECONDS);
        assertTrue(((ContentWrapper) web.findViewById(R.id.content_wrapper)).isShrunk());
    }
}
