/*
 * Sends push messages to the app as RECEIVE broadcasts and checks what the application's handler
 * does with each. Status messages look up the customer, then save or clear the order and open or
 * close the order screen. Survey messages post a receipt and either show a notification or open
 * the survey directly, depending on whether a screen is in front. Malformed or untyped payloads
 * change nothing. A local ordering server started for each test records the receipts, and the last
 * test covers registering the push token with the notification hub, both at first start and on
 * token refresh.
 */
package com.alronix.concierge.swdeligroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum.Key;
import com.alronix.concierge.swdeligroup.activities.OrderDetailsActivity;
import com.alronix.concierge.swdeligroup.activities.QuickOrderActivity;
import com.alronix.concierge.swdeligroup.activities.SelectLocationActivity;
import com.alronix.concierge.swdeligroup.services.McalisterIDService;
import com.alronix.concierge.swdeligroup.services.RegistrationIntentService;
import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsBroadcastReceiver;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.ordering.OrderingServer;

/**
 * The app's push messages, delivered as the push library delivers them: a RECEIVE broadcast that the
 * manifest's receiver hands to the handler the application registered.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final McalisterDeliApplication app = (McalisterDeliApplication) RuntimeEnvironment.getApplication();
    private final NormAppPreferencesEnum prefs = NormAppPreferencesEnum.getInstance();
    private OrderingServer server;

    @Before
    public void startServer() throws Exception {
        server = new OrderingServer(0, new File(OrderingServer.DEFAULT_DATA)).start();
        prefs.put(Key.OIS_URL, server.url());
        // Each test starts with the app in the background; tests that need a screen in front build
        // QuickOrderActivity.
        McalisterDeliApplication.activityPaused();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sends a push with the given extras (key, value, ...) and lets the app handle it. */
    private void push(String... extras) {
        // The category and the package both name this app, so the broadcast only reaches this
        // app's receivers.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName());
        // Extras come as key, value pairs; an odd count makes the last key read past the end of
        // the array and throw.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Before sending, the helper checks that exactly one receiver, of the library's receiver
        // type, matches. A change to the manifest therefore fails here rather than quietly
        // dropping the push.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof NotificationsBroadcastReceiver);
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver and anything it posts, so the handler's
        // synchronous effects are in place when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike waitUntil in OrderJobsTest, this idles before each sleep and asserts the condition at
     * the end, so a 5 s timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int waited = 0; !done.getAsBoolean() && waited < 5000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static String status(long customerId, String phone, boolean hasOrder) {
        // For example, status(1001, "p", true) gives
        // {"customerId":1001,"phoneNumber":"p","hasOrder":true}; the phone is inserted without
        // escaping.
        return "{\"customerId\":" + customerId + ",\"phoneNumber\":\"" + phone + "\",\"hasOrder\":" + hasOrder + "}";
    }

    @Test
    public void orderStatusLooksUpTheCustomerSavesTheOrderOpensItAndAcknowledges() throws Exception {
        // A screen is put in front first, and the test expects the handler to open the order
        // screen from there.
        Robolectric.buildActivity(QuickOrderActivity.class).setup();
        push("messageType", "status", "messageId", "m17", "status", status(1001, "5555550199", true));
        // The receipt for message id m17 is the step the test waits on; the lookup's results are
        // checked after it.
        await(() -> server.receipts().contains("POST /api/customers/5555550199/receipts/m17?dt=2"));
        assertEquals(1001, prefs.getLong(Key.CUSTOMER_ID, 0));
        assertEquals(7001, app.getNormOrder().sessionId);
        assertEquals(OrderDetailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noOrderClearsTheOrderAndClosesTheOrderScreen() {
        app.saveApplicationState("{\"id\":1001,\"order\":{\"sessionId\":7001}}");
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class).setup().get();
        // Removes whatever start the screen's setup queued, so the next read gets only the start
        // the push causes.
        shadowOf(order).getNextStartedActivity();
        push("messageType", "status", "messageId", "m18", "status", status(1001, "5555550199", false));
        assertNull(app.getOrder());
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), next.getComponent().getClassName());
        // Masked, so other flags may also be set as long as CLEAR_TOP is among them.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void surveyInTheBackgroundIsAcknowledgedAndNotified() throws Exception {
        prefs.put(Key.CUSTOMER_ID, 1001L);
        // No screen is in front, so the survey is expected to become a notification under
        // McalisterHandler.NOTIFICATION_ID.
        push("messageType", "survey", "url", "https://survey.example/s/1");
        await(() -> server.receipts().contains("POST /api/customers/1001/receipts/surveys"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(McalisterHandler.NOTIFICATION_ID);
        assertEquals("Rate Your Experience", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the notification's PendingIntent records a VIEW start for the survey URL.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://survey.example/s/1", tap.getDataString());
    }

    @Test
    public void surveyWhileAScreenIsInFrontOpensThereWithoutANotification() throws Exception {
        prefs.put(Key.CUSTOMER_ID, 1001L);
        Robolectric.buildActivity(QuickOrderActivity.class).setup();
        push("messageType", "survey", "url", "https://survey.example/s/2");
        Intent survey = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertEquals("https://survey.example/s/2", survey.getDataString());
        // With a screen in front, the survey opens directly and no notification is posted.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        await(() -> server.receipts().contains("POST /api/customers/1001/receipts/surveys"));
    }

    @Test
    public void malformedStatusIsLoggedAndDroppedAndUntypedPayloadIgnored() {
        app.saveApplicationState("{\"id\":1001,\"order\":{\"sessionId\":7001}}");
        // The status body is truncated JSON. The handler logs the parse error under its TAG and
        // the saved order stays.
        push("messageType", "status", "messageId", "m19", "status", "{\"hasOrder\":tru");
        assertEquals("Error parsing notification body", ShadowLog.getLogsForTag(McalisterHandler.TAG).get(0).msg);
        // This payload has no messageType extra and is ignored, so its hasOrder false does not
        // clear the order.
        push("messageId", "m20", "status", status(1001, "5555550199", false));
        assertNotNull(app.getOrder());
        // Every recorded broadcast is one of the two pushes, so the handler sent no broadcast of
        // its own, such as a close.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals("com.google.android.c2dm.intent.RECEIVE", sent.getAction());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstStartAndTokenRefreshRegisterTheTokenWithTheHub() {
        // The registration key is the namespace address followed by the hub name. The token is
        // fetched directly so it can be compared with what RegistrationIntentService registered.
        String hub = "sb://notifications-ns.example/" + NotificationSettings.HubName;
        String token = InstanceID.getInstance(app).getToken(NotificationSettings.SenderId, "GCM");
        // The first started service is expected to be the registration service that the
        // application started at launch.
        register(shadowOf(app).getNextStartedService());
        assertEquals(token, NotificationHub.registrations(app).get(hub));

        app.getSharedPreferences("com.microsoft.windowsazure.messaging", Context.MODE_PRIVATE).edit().clear().commit();
        // Starts the instance-id service with the token-refresh action; it is expected to start
        // RegistrationIntentService again.
        Robolectric.buildService(McalisterIDService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        register(shadowOf(app).getNextStartedService());
        assertEquals(token, NotificationHub.registrations(app).get(hub));
    }

    private void register(Intent registration) {
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so the registration has finished
        // when this returns.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
    }
}
