/*
 * Drives the app's own activities under Robolectric from launch to store selection. The splash
 * screen, launched plainly or through a deep link, chooses between onboarding and store selection,
 * and store selection requests permissions, lists stores, hands them to the map screen and opens
 * the order screen. All tests share the preference singleton and the application object, which the
 * activities write and the tests then read. Before each test the deep-link library's static
 * instance is cleared, and launch() re-installs the LinkServiceStandIn on every launch, then steps
 * the main looper's clock to pin down when the splash moves on.
 */
package com.alronix.concierge.swdeligroup;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum.Key;
import com.alronix.concierge.swdeligroup.activities.OnBoardActivity;
import com.alronix.concierge.swdeligroup.activities.OrderDetailsActivity;
import com.alronix.concierge.swdeligroup.activities.QuickOrderActivity;
import com.alronix.concierge.swdeligroup.activities.SelectLocationActivity;
import com.alronix.concierge.swdeligroup.activities.SplashScreenActivity;
import com.alronix.concierge.swdeligroup.models.StoreConstants;

import io.branch.referral.Branch;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import standin.links.LinkServiceStandIn;
import standin.ordering.OrderingServer;

/**
 * The app's jobs from launch to store selection, through its own activities.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * The application Robolectric creates for the current test; some tests cast it to the app's
     * application class to read or save customer state.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Preference singleton that the activities write to; the tests check their results here.
     */
    private final NormAppPreferencesEnum prefs = NormAppPreferencesEnum.getInstance();

    @Before
    public void newLinkSession() throws Exception {
        // the deep-link library keeps its instance, bound to the last test's application, in a static field
        Field instance = Branch.class.getDeclaredField("branchReferral_");
        instance.setAccessible(true);
        // Clearing the static field before each test keeps a launch from reaching an earlier
        // test's application through it.
        instance.set(null, null);
    }

    /**
     * Launches the splash as the intent opens it, with the link-service stand-in behind the
     * deep-link library, returns the screen it opens 3 s after its session has ended, and leaves the app.
     */
    private Intent launch(Intent intent) throws Exception {
        // Routes the deep-link library's remote calls to LinkServiceStandIn reading its default
        // data file; needed on each launch because the instance is cleared before every test.
        Branch.getTestInstance(app).setBranchRemoteInterface(new LinkServiceStandIn(new File(LinkServiceStandIn.DEFAULT_DATA)));
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        SplashScreenActivity splash = controller.get();
        assertEquals("v1.0 build 1", ((TextView) splash.findViewById(R.id.versionTextView)).getText().toString());
        // the session's answer, or the customer lookup that it starts, arms the 3 s timer
        for (int waited = 0; !splash.splashHandler.hasMessages(0) && waited < 20000; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(splash.splashHandler.hasMessages(0));
        // 2979 ms plus 21 ms makes 3000 ms after the timer was seen, bracketing the 3 s delay:
        // nothing has started just before it, and by 3000 ms the splash is finishing and has
        // started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2979));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(21));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash is paused, stopped and destroyed before returning, so a second launch in the
        // same test builds its own activity.
        controller.pause().stop().destroy();
        return next;
    }

    private Intent launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The intent that a tapped link opens the app with. */
    private Intent link(String id) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("swdeligroup://open?link_click_id=" + id));
        // Checks that the manifest routes this view intent to the splash, so a test launches the
        // activity a tapped link would reach.
        assertEquals(SplashScreenActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return view;
    }

    @Test
    public void launchShowsVersionThenOnboardingOnFirstRun() throws Exception {
        // With nothing recorded in the preferences, the first launch goes to onboarding.
        assertEquals(OnBoardActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aLinkIdentifiesTheCustomerByPhoneByIdOrByTheStoredPhone() throws Exception {
        OrderingServer server = new OrderingServer(0, new File(OrderingServer.DEFAULT_DATA)).start();
        // put returns the previous value for "test", which is kept and restored in finally so
        // later tests see the original environments.
        String test = StoreConstants.Environments().put("test", server.url());
        try {
            // Link "ada-phone" is expected to verify the customer, store the server's URL as
            // OIS_URL and load customer 1001 with order session 7001, while onboarding still comes
            // next because it has not been recorded.
            assertEquals(OnBoardActivity.class.getName(), launch(link("ada-phone")).getComponent().getClassName());
            assertTrue(prefs.getBoolean(Key.HAS_VERIFIED, false));
            assertEquals(server.url(), prefs.getString(Key.OIS_URL));
            assertEquals(1001, prefs.getLong(Key.CUSTOMER_ID, 0));
            assertEquals(7001, ((McalisterDeliApplication) app).getNormOrder().sessionId);

            // A second link identifies customer 1002 and leaves no order stored.
            launch(link("ben-uid"));
            assertEquals(1002, prefs.getLong(Key.CUSTOMER_ID, 0));
            assertNull(prefs.getString(Key.ORDER, null));

            // With no customer in the link, the launch falls back to the phone saved in USER_INFO,
            // and the expected customer is 1001 again.
            prefs.put(Key.USER_INFO, "{\"phoneNumber\":\"5555550199\"}");
            launch(link("no-customer"));
            assertEquals(1001, prefs.getLong(Key.CUSTOMER_ID, 0));
        } finally {
            StoreConstants.Environments().put("test", test);
            server.stop();
        }
    }

    @Test
    public void getStartedRecordsOnboardingAndLaterLaunchesSkipIt() throws Exception {
        OnBoardActivity onBoard = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        // Clicking Get Started sets IS_ONBOARD and opens store selection; the launch afterwards
        // reads that flag and goes straight to store selection.
        onBoard.findViewById(R.id.getStartedButton).performClick();
        assertTrue(prefs.getBoolean(Key.IS_ONBOARD, false));
        assertEquals(SelectLocationActivity.class.getName(), shadowOf(onBoard).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SelectLocationActivity.class.getName(), launch().getComponent().getClassName());
    }

    private SelectLocationActivity selectLocation() {
        return Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
    }

    @Test
    public void storeSelectionAsksPermissionsListsStoresAndOpensTheChosenOne() {
        SelectLocationActivity select = selectLocation();
        // On creation the screen requests all five permissions at once and in this order, since
        // none has been granted.
        PermissionsRequest request = shadowOf(select).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.CALL_PHONE), asList(request.requestedPermissions));
        // new int[5] holds five zeros, which equal PERMISSION_GRANTED, so every permission is
        // answered as granted.
        select.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[5]);
        assertTrue(prefs.getBoolean(Key.PERMISSIONS_REQUESTED, false));
        // Consumes the start that the permission result triggered, so the later read returns the
        // intent from the store click.
        shadowOf(select).getNextStartedActivity();

        ListView list = (ListView) select.findViewById(R.id.storeLocationListView);
        Set<String> rows = new HashSet<>();
        // Builds each row view from the adapter and collects name|address pairs into a set, so the
        // check ignores row order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.item_nameTextView)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.item_addressTextView)).getText());
        }
        assertEquals(new HashSet<>(asList("Store One|100 Main Street\nSpringfield, ST 00001",
                "Store Two|200 Oak Avenue\nRiverton, ST 00002", "Store Three|300 Pine Road\nRiverton, ST 00003")), rows);

        // The name is read from the same row view that is then clicked, so the check holds
        // whatever order the adapter uses.
        View row = list.getAdapter().getView(2, null, list);
        String name = ((TextView) row.findViewById(R.id.item_nameTextView)).getText().toString();
        list.performItemClick(row, 2, 2);
        // LAST_LOCATION_ID must be an id whose location in StoreConstants carries the clicked
        // store's name.
        assertEquals(name, StoreConstants.Locations().get(prefs.getString(Key.LAST_LOCATION_ID)).name);
        Intent quickOrder = shadowOf(select).getNextStartedActivity();
        assertEquals(QuickOrderActivity.class.getName(), quickOrder.getComponent().getClassName());
        // The order screen is built from the very intent that selection started and shows the
        // chosen store's name.
        QuickOrderActivity order = Robolectric.buildActivity(QuickOrderActivity.class, quickOrder).setup().get();
        assertEquals(name, ((TextView) order.findViewById(R.id.storeNameTextView)).getText().toString());
    }

    @Test
    public void aSingleRemainingPermissionAlsoMovesOn() {
        // Granting four of the five permissions leaves CALL_PHONE as the only one requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH_ADMIN);
        SelectLocationActivity select = selectLocation();
        PermissionsRequest request = shadowOf(select).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.CALL_PHONE), asList(request.requestedPermissions));
        select.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean(Key.PERMISSIONS_REQUESTED, false));
        assertEquals(QuickOrderActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapButtonHandsTheStoresToTheMapAppAndOtherLocationsExplains() {
        SelectLocationActivity select = selectLocation();
        select.findViewById(R.id.mapButton).performClick();
        // The map intent carries the stores in its "locations" string extra, and each store's
        // first address line must appear in it.
        Intent map = shadowOf(select).getNextStartedActivity();
        assertEquals(MapLocationsActivity.class.getName(), map.getComponent().getClassName());
        for (String line1 : asList("100 Main Street", "200 Oak Avenue", "300 Pine Road")) {
            assertTrue(map.getStringExtra("locations").contains(line1));
        }
        MapLocationsActivity mapScreen = Robolectric.buildActivity(MapLocationsActivity.class, map).setup().get();
        // The map screen's content view is expected to be a ListView holding one address per
        // store.
        ListView addresses = (ListView) ((ViewGroup) mapScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, addresses.getAdapter().getCount());
        String address = (String) addresses.getAdapter().getItem(0);
        addresses.performItemClick(null, 0, 0);
        Intent geo = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Newlines in the address become spaces before it is URI-encoded into a geo query.
        assertEquals("geo:0,0?q=" + Uri.encode(address.replace('\n', ' ')), geo.getData().toString());

        select.findViewById(R.id.otherLocationsButton).performClick();
        // The other-locations button shows a dialog whose message is the other_locations_dialog
        // string.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(select.getString(R.string.other_locations_dialog),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void locationOffOffersTheLocationSettings() {
        // Location is turned off while fine location is granted, so the screen gets past
        // permissions and finds location disabled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertOffersLocationSettings(selectLocation());
        ((McalisterDeliApplication) app).saveApplicationState("{\"id\":7,\"phoneNumber\":\"5555550199\",\"order\":{\"sessionId\":3}}");
        // Once a customer with an order is saved, the order details screen shows the same location
        // dialog.
        assertOffersLocationSettings(Robolectric.buildActivity(OrderDetailsActivity.class).setup().get());
    }

    /** The screen asks to turn location on; the dialog's button opens the location settings. */
    private static void assertOffersLocationSettings(Activity screen) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.gps_network_not_enabled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's button handler runs through the main looper, so the looper is idled before
        // the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void customerStateKeepsTheOrderOnlyWhileTheCustomerHasOne() {
        McalisterDeliApplication application = (McalisterDeliApplication) app;
        // Saving a customer JSON stores its id as CUSTOMER_ID and builds the order from the nested
        // order object.
        application.saveApplicationState("{\"id\":7,\"order\":{\"sessionId\":3,\"checkNumber\":\"42\"}}");
        assertEquals(7, prefs.getLong(Key.CUSTOMER_ID, 0));
        assertEquals(3, application.getNormOrder().sessionId);
        assertEquals("42", application.getNormOrder().getCheckNumber());

        // Saving null drops the order but leaves CUSTOMER_ID and the saved USER_INFO in place.
        application.saveApplicationState(null);
        assertNull(application.getOrder());
        assertNull(application.getNormOrder());
        assertEquals(7, prefs.getLong(Key.CUSTOMER_ID, 0));
        assertTrue(prefs.getString(Key.USER_INFO, null).contains("\"id\":7"));

        application.saveApplicationState("{\"id\":8,\"order\":{\"sessionId\":4}}");
        // An explicit null order for the same customer drops the earlier order, and USER_INFO no
        // longer mentions a session.
        application.saveApplicationState("{\"id\":8,\"order\":null}");
        assertNull(application.getOrder());
        assertFalse(prefs.getString(Key.USER_INFO, null).contains("sessionId"));
    }
}
