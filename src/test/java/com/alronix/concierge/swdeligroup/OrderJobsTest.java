/*
 * Runs the customer-lookup and order jobs through the app's own activities and async tasks against
 * a local ordering server. Each test starts that server on a free port and stops it afterwards.
 * Tests share state through the preference singleton and the static StoreConstants fields, so
 * setup rewrites the server URL and the promotion settings before every test and marks the app as
 * paused. Background work is awaited with waitUntil, which keeps draining the main looper so
 * results reach the screens. lookUp and orderScreen build the common precondition: a known
 * customer with an open order and a chosen store.
 */
package com.alronix.concierge.swdeligroup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum.Key;
import com.alronix.concierge.swdeligroup.activities.FullOrderDetailsActivity;
import com.alronix.concierge.swdeligroup.activities.OrderDetailsActivity;
import com.alronix.concierge.swdeligroup.activities.SelectLocationActivity;
import com.alronix.concierge.swdeligroup.controls.StoreLocationItem;
import com.alronix.concierge.swdeligroup.controls.StoreLocationItemView;
import com.alronix.concierge.swdeligroup.models.StoreConstants;
import com.alronix.concierge.swdeligroup.models.ValidateCustomerRequest;
import com.alronix.concierge.swdeligroup.tasks.AcknowledgeNotificationAsyncTask;
import com.alronix.concierge.swdeligroup.tasks.ValidateUserAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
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
 * The customer and order jobs, through the app's own classes against the ordering stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * These are store location ids as stored under LAST_LOCATION_ID; tests only compare them as
     * plain strings.
     */
    private static final String STORE_TWO = "7f6aacabd2734d86875dc93778656c30";
    private static final String STORE_THREE = "d5a7071f775a4b4fb443ffb9129c9534";

    /**
     * Fetched at construction, so each test instance sees the application Robolectric created for
     * that test.
     */
    private final McalisterDeliApplication app = (McalisterDeliApplication) RuntimeEnvironment.getApplication();
    private final NormAppPreferencesEnum prefs = NormAppPreferencesEnum.getInstance();
    private OrderingServer server;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the OS pick a free port. The real address only comes from url(), which is
        // why every URL below is built from it rather than written out.
        server = new OrderingServer(0, new File(OrderingServer.DEFAULT_DATA)).start();
        prefs.put(Key.OIS_URL, server.url());
        // These StoreConstants fields are static, so each test resets them here;
        // theOrderShowsWhenThePromotionIsDisabledOrUnreachable overwrites both.
        StoreConstants.PromotionalUrl = server.url() + "/api/promotions/status/";
        StoreConstants.PromotionalId = "1a0d915f90c64c169d74b3b8fed03668";
        // Every test starts with the app marked as not in front; tests that need it in front call
        // activityResumed themselves.
        McalisterDeliApplication.activityPaused();
    }

    @After
    public void stopStandIn() {
        // The server is stopped after every test, so the next test's server gets its own port.
        server.stop();
    }

    /** Runs the main looper while background work (AsyncTask, Volley) goes on, up to 5 s. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms and then idles the main looper, for at most 250 passes. The
        // method returns even if done is still false after 5000 ms, so callers check the outcome
        // with their own assertions.
        for (int waited = 0; !done.getAsBoolean() && waited < 5000; waited += 20) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // A final idle runs anything posted after the last check, such as UI work that a finished
        // request queued.
        shadowOf(getMainLooper()).idle();
    }

    private void lookUp(Context context, String phone, long customerId) throws InterruptedException {
        ValidateCustomerRequest request = new ValidateCustomerRequest();
        request.phoneNumber = phone;
        request.customerId = customerId;
        // The second argument is null here. acknowledgementsPostTheirReceipts passes a message id
        // instead, and with an id the lookup also posts a receipt for it.
        AsyncTask<?, ?, ?> task = new ValidateUserAsyncTask(context, null).execute(request);
        // The wait is on the task's own status, not on any of its effects, so it fits lookups that
        // are expected to change nothing.
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static String startedActivity() {
        // getNextStartedActivity removes the oldest recorded start, so each call uses it up; with
        // nothing started the helper gives null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The customer 1001 with its order, Store Two chosen, and the order screen open. */
    private OrderDetailsActivity orderScreen() throws InterruptedException {
        // Looked up by phone with customer id 0, the same way the first test looks up the
        // customer. That lookup may itself queue a start of OrderDetailsActivity on the
        // application, and the start stays queued afterwards.
        lookUp(app, "5555550199", 0);
        // The stored store id decides which location name and address the order screen shows.
        prefs.put(Key.LAST_LOCATION_ID, STORE_TWO);
        return Robolectric.buildActivity(OrderDetailsActivity.class).setup().get();
    }

    @Test
    public void lookupByPhoneSavesTheCustomerAndOpensItsOrder() throws Exception {
        // HAS_VERIFIED is reset first, so the later assertion proves that this lookup set it.
        // activityResumed puts the app in front for this lookup.
        prefs.put(Key.HAS_VERIFIED, false);
        McalisterDeliApplication.activityResumed();
        lookUp(app, "5555550199", 0);
        assertEquals(1001, prefs.getLong(Key.CUSTOMER_ID, 0));
        assertTrue(prefs.getString(Key.USER_INFO, null).contains("Ada Customer"));
        assertTrue(prefs.getBoolean(Key.HAS_VERIFIED, false));
        // The check number and the customer's name come from the server's data file for this phone
        // number.
        assertEquals("42", app.getNormOrder().getCheckNumber());
        assertEquals(OrderDetailsActivity.class.getName(), startedActivity());
    }

    @Test
    public void lookupWithoutOrderOrOfAnUnknownCustomerOpensNothing() throws Exception {
        McalisterDeliApplication.activityResumed();
        // Looked up by id alone with a null phone. The id is stored, but no order is saved and no
        // screen is started.
        lookUp(app, null, 1002);
        assertEquals(1002, prefs.getLong(Key.CUSTOMER_ID, 0));
        assertNull(app.getOrder());
        assertNull(startedActivity());

        prefs.put(Key.HAS_VERIFIED, false);
        // An unknown phone number leaves HAS_VERIFIED false, yet the stored user info is still
        // replaced, as the contains check below shows.
        lookUp(app, "5555550000", 0);
        assertFalse(prefs.getBoolean(Key.HAS_VERIFIED, false));
        assertTrue(prefs.getString(Key.USER_INFO, null).contains("Ben Customer"));
        assertNull(startedActivity());
    }

    @Test
    public void storeSelectionLooksTheStoredCustomerUpAgain() throws Exception {
        // Only the stored CUSTOMER_ID is given. Building SelectLocationActivity starts the lookup
        // by itself, and the wait ends once that lookup sets HAS_VERIFIED.
        prefs.put(Key.HAS_VERIFIED, false);
        prefs.put(Key.CUSTOMER_ID, 1001L);
        Robolectric.buildActivity(SelectLocationActivity.class).setup();
        waitUntil(() -> prefs.getBoolean(Key.HAS_VERIFIED, false));
        assertTrue(prefs.getBoolean(Key.HAS_VERIFIED, false));
        assertEquals("7001", app.getNormOrder().getOrderId());
        assertEquals(OrderDetailsActivity.class.getName(), startedActivity());
    }

    @Test
    public void orderScreenShowsStoreOrderAndPromotionAndClosesOnlyOnRequest() throws Exception {
        OrderDetailsActivity order = orderScreen();
        // The promotion arrives asynchronously, so the test waits until its container is visible
        // before checking any text.
        waitUntil(() -> order.findViewById(R.id.promoImageRelContainer).getVisibility() == View.VISIBLE);
        assertEquals("Store Two", text(order, R.id.locationNameTextView));
        assertEquals("200 Oak Avenue\nRiverton, ST 00002", text(order, R.id.addressTextView));
        assertEquals("Pickup Total: $18.50", text(order, R.id.fullOrderText));
        assertEquals("Due: $0.00", text(order, R.id.orderDueText));
        assertEquals("42", text(order, R.id.orderNumber));
        assertEquals("Preparing", text(order, R.id.textView7));
        assertEquals(View.VISIBLE, order.findViewById(R.id.promoImage).getVisibility());
        assertEquals("Free cookie with every pickup today", text(order, R.id.promoText));

        // Back leaves the order screen open and the verified flag set; the ACTION_CLOSE broadcast
        // is what clears it and returns to store selection.
        order.onBackPressed();
        assertFalse(order.isFinishing());
        assertTrue(prefs.getBoolean(Key.HAS_VERIFIED, false));
        app.sendBroadcast(new Intent(OrderDetailsActivity.ACTION_CLOSE));
        shadowOf(getMainLooper()).idle();
        // The getter's default here is true, so reading false proves the key was written as false
        // rather than left missing.
        assertFalse(prefs.getBoolean(Key.HAS_VERIFIED, true));
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), next.getComponent().getClassName());
        // Compared with equals, so the intent must carry FLAG_ACTIVITY_CLEAR_TOP and no other
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void theOrderShowsWhenThePromotionIsDisabledOrUnreachable() throws Exception {
        for (String promotionUrl : Arrays.asList(server.url() + "/api/promotions/status/", "http://127.0.0.1:1/")) {
            StoreConstants.PromotionalUrl = promotionUrl;
            StoreConstants.PromotionalId = "0f5e2c7d9b8a4e61a3c2d4b6e8f0a1c3";
            // Logs are cleared on each pass, so the wait and the assertion only see lines from
            // this pass.
            ShadowLog.clear();
            OrderDetailsActivity order = orderScreen();
            // Either tag ends the wait: "Response: " is logged when an answer arrives, and "Error
            // from Promo" when the request fails.
            waitUntil(() -> !ShadowLog.getLogsForTag("Response: ").isEmpty() || !ShadowLog.getLogsForTag("Error from Promo").isEmpty());
            // The arguments are message, expected, actual. A missing "Response: " log is expected
            // exactly when the URL ends in ":1/", so for the server URL a response must have been
            // logged.
            assertEquals(promotionUrl, ShadowLog.getLogsForTag("Response: ").isEmpty(), promotionUrl.endsWith(":1/"));
            assertEquals("Pickup Total: $18.50", text(order, R.id.fullOrderText));
            assertEquals("Due: $0.00", text(order, R.id.orderDueText));
            // In both passes the order totals still show while the promotion container stays GONE.
            assertEquals(View.GONE, order.findViewById(R.id.promoImageRelContainer).getVisibility());
        }
    }

    @Test
    public void orderInfoShowsTheWholeItemisedOrderAndCloses() throws Exception {
        OrderDetailsActivity order = orderScreen();
        // The click only records the intent. The details screen is then built from that same
        // intent, so it gets whatever extras the order screen passed.
        order.findViewById(R.id.orderInfoButton).performClick();
        Intent info = shadowOf(order).getNextStartedActivity();
        assertEquals(FullOrderDetailsActivity.class.getName(), info.getComponent().getClassName());
        FullOrderDetailsActivity full = Robolectric.buildActivity(FullOrderDetailsActivity.class, info).setup().get();
        // The WebView shadow keeps the last loadDataWithBaseURL call. Its data is the generated
        // HTML, which must hold one <ul> row per item plus the Total and Due rows.
        String html = shadowOf((WebView) full.findViewById(R.id.fullOrderText)).getLastLoadDataWithBaseURL().data;
        for (String row : Arrays.asList("<ul><li>Club Sandwich</li><li>$9.50</li><li></li></ul>",
                "<ul><li>Tomato Soup</li><li>$5.50</li><li></li></ul>", "<ul><li>Iced Tea</li><li>$3.50</li><li></li></ul>",
                "<ul><li>Total:</li><li>$18.50</li><li></li></ul>", "<ul><li>Due:</li><li>$0.00</li><li></li></ul></body></html>")) {
            // The row is also the failure message, so a failing run names the missing row.
            assertTrue(row, html.contains(row));
        }
        full.findViewById(R.id.closeImageButton).performClick();
        assertTrue(full.isFinishing());

        // With the application state cleared to null there is no order, and the details screen is
        // expected to finish during setup().
        app.saveApplicationState(null);
        assertTrue(Robolectric.buildActivity(FullOrderDetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void callButtonDialsTheChosenStore() throws Exception {
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.storeLocationListView);
        // Taps the second row (position 1, id 1); getView builds a fresh row view only to serve as
        // the clicked view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The phone is read from whichever store the tap saved, so the test does not depend on the
        // list's order.
        String phone = StoreConstants.Locations().get(prefs.getString(Key.LAST_LOCATION_ID)).phone;
        assertEquals(phone, prefs.getString(Key.CALLIN_NUMBER));

        lookUp(app, "5555550199", 0);
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class).setup().get();
        // The lookup and the screen's setup leave started activities queued. The empty loop
        // removes them all, so the next read gets only the call intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        order.findViewById(R.id.button).performClick();
        Intent call = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call URI is "tel:" followed by the stored store phone, exactly as stored.
        assertEquals("tel:" + phone, call.getData().toString());
    }

    @Test
    public void storesNearThePhoneAreListedNearestFirstAndTheTappedOneIsChosen() throws Exception {
        // These permissions are granted before the screen exists, so its setup() runs with them
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CALL_PHONE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        // This last known GPS fix is stamped with the current time. The expected order below
        // (Store Three nearest and under a mile, then Store Two, then Store One) depends on these
        // coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.8610);
        here.setLongitude(-89.5210);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.storeLocationListView);
        // Polls until row 0 shows a distance ending in " mi."; only then are the rows compared.
        waitUntil(() -> row(list, 0, R.id.item_distanceTextView).endsWith(" mi."));
        assertEquals("Store Three", row(list, 0, R.id.item_nameTextView));
        // The pattern accepts 0.00 to 0.99 with exactly two decimals, for example "0.42 mi.".
        assertTrue(row(list, 0, R.id.item_distanceTextView).matches("0\\.\\d\\d mi\\."));
        assertEquals("Store Two", row(list, 1, R.id.item_nameTextView));
        assertEquals("Store One", row(list, 2, R.id.item_nameTextView));

        // Tapping the first row stores both that store's id and its call-in number.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(STORE_THREE, prefs.getString(Key.LAST_LOCATION_ID));
        assertEquals("5555550103,1", prefs.getString(Key.CALLIN_NUMBER));
    }

    private static String row(ListView list, int position, int id) {
        // Each call builds a new view from the adapter, so it reads the adapter's current data
        // rather than a view on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void acknowledgementsPostTheirReceipts() throws Exception {
        ValidateCustomerRequest request = new ValidateCustomerRequest();
        request.phoneNumber = "5555550199";
        // Both tasks run at the same time. The wait is on the receipt count, and the two sets are
        // compared regardless of the order the receipts arrived in.
        new ValidateUserAsyncTask(app, "m-5").execute(request);
        new AcknowledgeNotificationAsyncTask(1, null).execute("1001");
        waitUntil(() -> server.receipts().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("POST /api/customers/5555550199/receipts/m-5?dt=2",
                "POST /api/customers/1001/receipts/surveys")), new HashSet<>(server.receipts()));
    }

    @Test
    public void anUpdateReloadsTheOpenOrderAndAnOrderWithoutDescriptionShowsItsTotals() throws Exception {
        OrderDetailsActivity order = orderScreen();
        waitUntil(() -> order.findViewById(R.id.promoImageRelContainer).getVisibility() == View.VISIBLE);
        // Replaces the saved state with an order that carries only a total; the ACTION_UPDATE
        // broadcast makes the open screen reload it.
        app.saveApplicationState("{\"id\":1001,\"order\":{\"sessionId\":7001,\"orderLabel\":\"Pickup\",\"total\":\"$4.00\"}}");
        app.sendBroadcast(new Intent(OrderDetailsActivity.ACTION_UPDATE));
        shadowOf(getMainLooper()).idle();
        assertEquals("Pickup Total: $4.00", text(order, R.id.fullOrderText));

        // Built without an intent, so the details screen has to read the updated saved order by
        // itself.
        FullOrderDetailsActivity full = Robolectric.buildActivity(FullOrderDetailsActivity.class).setup().get();
        String html = shadowOf((WebView) full.findViewById(R.id.fullOrderText)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<ul><li>Total:</li><li>$4.00</li><li></li></ul>"));
    }

    @Test
    public void noStoresNearbyListsNoRowsAndAStoreRowViewShowsItsStore() {
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.storeLocationListView);
        // An empty JSON array as the "locations" extra leaves the adapter with zero rows.
        app.sendBroadcast(new Intent(SelectLocationActivity.NEW_LOCATIONS).putExtra("locations", "[]"));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        // A row view is inflated with the list as parent and given an item by hand; only the name
        // binding is checked.
        StoreLocationItemView row = StoreLocationItemView.inflate(list);
        row.setItem(new StoreLocationItem("Store Two", "200 Oak Avenue", "5555550102,1", "1.20 mi."));
        assertEquals("Store Two", row.getNameTextView().getText().toString());
    }

    @Test
    public void aPhoneInInternationalFormIsLookedUpAndAcknowledged() throws Exception {
        // Writes a copy of the default data with the customer's phone number in international
        // form, then restarts the server on that copy. The new server has a new port, so OIS_URL
        // is set again.
        Path data = Files.createTempFile("ordering", ".json");
        Files.writeString(data, Files.readString(Path.of(OrderingServer.DEFAULT_DATA)).replace("\"5555550199\"", "\"+1 555 555 0199\""));
        server.stop();
        server = new OrderingServer(0, data.toFile()).start();
        prefs.put(Key.OIS_URL, server.url());
        ValidateCustomerRequest request = new ValidateCustomerRequest();
        request.phoneNumber = "+1 555 555 0199";
        new ValidateUserAsyncTask(app, "m-5").execute(request);
        waitUntil(() -> server.receipts().size() == 1);
        assertEquals(1001, prefs.getLong(Key.CUSTOMER_ID, 0));
        // The receipt path carries the number as entered, with the plus sign and the spaces.
        assertEquals(Arrays.asList("POST /api/customers/+1 555 555 0199/receipts/m-5?dt=2"), server.receipts());
    }
}
