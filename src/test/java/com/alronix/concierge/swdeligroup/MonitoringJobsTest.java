/*
 * Drives the order screen against the location backend that the harness rule serves. Each test
 * stores the harness URL in the app preferences, saves a customer with an open order as
 * application state, opens the screen, and lets the harness run any services that were started.
 * The tests then check three things: that monitoring begins with authentication and ends on a
 * close broadcast, that entering a zone records one check-in and shows the arrival toast, and that
 * with both location providers off nothing is started or sent.
 */
package com.alronix.concierge.swdeligroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum.Key;
import com.alronix.concierge.swdeligroup.activities.OrderDetailsActivity;

import au.com.melmeren.point.net.engine.PointServiceHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Location monitoring while an order is open: the app's order screen starts and stops the location
 * SDK with the app's own credentials, against the SDK backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringJobsTest {

    /**
     * The field is initialised per test instance, so each test method gets its own harness; the
     * assertions read its app, manager, backend and service fields.
     */
    @Rule
    public final PointServiceHarness sdk = new PointServiceHarness();

    /** A customer with an order arrives and the order screen opens. */
    private ActivityController<OrderDetailsActivity> orderArrives() {
        // The URL is written before the screen is built, so it is already in place when setup()
        // takes the activity through its create and resume callbacks.
        NormAppPreferencesEnum.getInstance().put(Key.POINT_API_URL, sdk.url);
        ((McalisterDeliApplication) sdk.app).saveApplicationState(
                "{\"id\":1001,\"phoneNumber\":\"5555550199\",\"order\":{\"sessionId\":7001,\"orderLabel\":\"Pickup\"}}");
        ActivityController<OrderDetailsActivity> screen = Robolectric.buildActivity(OrderDetailsActivity.class).setup();
        // Called after setup(), so any service the screen started during its lifecycle callbacks
        // is run.
        sdk.runServices();
        return screen;
    }

    @Test
    public void anOpenOrderIsMonitoredUntilItCloses() {
        orderArrives();
        // Index 0 of the recorded requests is the first one the backend received, so
        // authentication has to come before every other call.
        sdk.await(() -> sdk.manager.isBlueDotPointServiceRunning() && sdk.manager.getZonesAndFences().size() > 0);
        assertEquals("AuthenticationRequest", sdk.backend.requests.get(0));

        Intent close = new Intent(OrderDetailsActivity.ACTION_CLOSE).addCategory(Intent.CATEGORY_DEFAULT);
        sdk.app.sendBroadcast(close);
        // The test polls until the harness holds no service and treats that as the stop having
        // completed.
        sdk.await(() -> sdk.service == null);
        assertFalse(sdk.manager.isBlueDotPointServiceRunning());
    }

    @Test
    public void enteringAZoneWithTheOrderOpenChecksInAndTellsTheCustomer() {
        orderArrives();
        sdk.await(() -> sdk.manager.getZonesAndFences().size() > 0);
        // This is a GPS fix with 10 m accuracy. The expected zone address and toast text below
        // come from the backend data, so this point has to stay inside that zone.
        sdk.arrive(PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8690, 151.2090, 10));
        // The wait covers both the check-in and the toast, so neither assertion below runs before
        // its result exists.
        sdk.await(() -> sdk.backend.checkIns.size() == 1 && ShadowToast.getLatestToast() != null);
        assertEquals("zone-store-101", sdk.backend.checkIns.get(0).getAddress());
        assertEquals("You have arrived at Store 101 pickup. We will bring your order out.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withLocationOffTheScreenAsksForItAndDoesNotMonitor() {
        // Both providers are turned off before the screen opens, so the location check already
        // sees them off during setup().
        shadowOf(sdk.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(sdk.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        orderArrives();
        // The latest dialog is the one the screen showed during setup(); its text sits in the
        // platform's standard message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(sdk.app.getString(R.string.gps_network_not_enabled), message.getText().toString());
        // With no service and an empty request list, monitoring never started.
        assertNull(sdk.service);
        assertTrue(sdk.backend.requests.isEmpty());
    }
}
