package ro.lorvinix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.lorvinix.app.TestServer;
import ro.lorvinix.app.services.GCMIntentService;
import ro.lorvinix.app.util.NotificationHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    /** The activity that Android picks for a VIEW of the link: the router; and what the router opens. */
    private static Intent open(Intent view) {
        // Resolution goes through the package manager, so the manifest's intent filter is what the
        // test exercises.
        assertEquals(DeepLinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        DeepLinkActivity router = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // The router must finish itself right after forwarding the link.
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void pushIsShownOpenedAndDismissedAndEachIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
        // Waits until the server holds the token, which shows the app sent its registration.
        TestServer.waitFor(() -> server.notifications.tokens.containsValue(token));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("v2", "{\"id\":\"push-1\",\"message\":\"New offers near you\"}"));
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent delivered = shadowOf(app).getNextStartedService();
        // The broadcast can start other services too; those intents are skipped until
        // GCMIntentService's intent comes up.
        while (!GCMIntentService.class.getName().equals(delivered.getComponent().getClassName())) {
            delivered = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services, so the queued intent is handed directly to a
        // built service.
        Robolectric.buildIntentService(GCMIntentService.class, delivered).create().handleIntent();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("New offers near you", shadowOf(shown).getContentText().toString());

        // The intent saved in the content PendingIntent is opened as a tap would open it; it must
        // route to offers and be marked as started from a notification.
        Intent offers = open(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(ViewOffersActivity.class.getName(), offers.getComponent().getClassName());
        assertTrue(NotificationHelper.isStartedFromNotification(offers));

        // Sending the delete intent stands in for the user dismissing the notification.
        shown.deleteIntent.send();
        // Waits for all three reports; getOrDefault gives an empty list until the first report for
        // push-1 arrives.
        TestServer.waitFor(() -> server.notifications.statuses.getOrDefault("push-1", Arrays.asList()).size() == 3);
        assertEquals(Arrays.asList("received", "opened", "dismissed"), server.notifications.statuses.get("push-1"));
    }

    @Test
    public void dismissingTheLatestPushOfAChannelReportsThatPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both pushes are delivered straight to the service with different ids and the same
        // message.
        for (String id : new String[] { "push-a", "push-b" }) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                    .putExtra("v2", "{\"id\":\"" + id + "\",\"message\":\"New offers near you\"}");
            Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        }
        TestServer.waitFor(() -> server.notifications.statuses.containsKey("push-b"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification remains, so the second push replaced the first.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        shadowOf(manager).getAllNotifications().get(0).deleteIntent.send();
        TestServer.waitFor(() -> server.notifications.statuses.values().stream().anyMatch(reports -> reports.contains("dismissed")));
        // The dismissal is reported for the later push only; the earlier push keeps just its
        // receipt.
        assertEquals(Arrays.asList("received", "dismissed"), server.notifications.statuses.get("push-b"));
        assertEquals(Arrays.asList("received"), server.notifications.statuses.get("push-a"));
    }

    @Test
    public void deepLinkOpensTheOfferOrRewardItNames() {
        // The link's query parameters become intent extras with the same names.
        Intent offer = open(new Intent(Intent.ACTION_VIEW, Uri.parse("lorvinix://offer?offerId=offer-1&action=love")));
        assertEquals(DisplayOfferActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(Arrays.asList("offer-1", "love"), Arrays.asList(offer.getStringExtra("offerId"), offer.getStringExtra("action")));

        Intent reward = open(new Intent(Intent.ACTION_VIEW, Uri.parse("lorvinix://reward?rewardId=reward-coffee")));
        assertEquals(DisplayRewardActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("reward-coffee", reward.getStringExtra("rewardId"));
    }
}
