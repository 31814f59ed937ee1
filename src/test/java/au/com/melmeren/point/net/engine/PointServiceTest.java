/*
 * Runs the point service end to end through the PointServiceHarness rule. Each test starts the
 * service with the harness's API key and awaits a condition while the harness plays the system's
 * service calls. It then checks what the app was told through the harness's Status listener, and
 * which requests reached the test backend, in order. Several tests change shared state between
 * phases, such as backend data, listener counters, network state or the engine's private
 * lastRequestTime. These tests restart the backend or reset counters before the next await, so
 * that the old state cannot satisfy it.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Parcel;

import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.LocationServiceNotEnabledError;
import au.com.melmeren.point.RuleDownloadError;
import au.com.melmeren.point.beacon.DiscoveryListener;
import au.com.melmeren.application.model.beacon.BeaconProximity;
import au.com.melmeren.api.protocol.message.rules.RulesRequestBody;
import au.com.melmeren.model.geo.Point;

import java.util.Arrays;
import java.util.Collection;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The point service as an app starts it (ServiceManager.sendAuthenticationRequest with a URL),
 * against the backend stand-in and its data file; the system's service calls are played by
 * Robolectric's service controller.
 */
@RunWith(RobolectricTestRunner.class)
public class PointServiceTest {

    /**
     * For each test, before() resets the SDK singletons, grants location permissions, enables
     * providers, sets a last-known fix and starts the backend from its data file; after() stops
     * the service and backend and restores the crash handler.
     */
    @Rule
    public final PointServiceHarness sdk = new PointServiceHarness();

    @Test
    public void startAuthenticatesAndDownloadsTheZonesAroundThePhone() {
        sdk.start(PointServiceHarness.KEY);
        // await keeps running the started services until the condition holds, failing after 20
        // seconds.
        sdk.await(() -> sdk.status.started > 0);

        // ids sorts the zone IDs, so the expected list is in sorted order.
        assertEquals(Arrays.asList("zone-store-101", "zone-store-101-parking"), sdk.status.zones);
        assertEquals(sdk.status.zones, PointServiceHarness.ids(sdk.manager.getZonesAndFences()));
        assertTrue(sdk.manager.isBlueDotPointServiceRunning());
        // Exactly one authentication request and then one rules request, in that order.
        assertEquals(Arrays.asList("AuthenticationRequest", "RulesRequest"), sdk.backend.requests);
    }

    @Test
    public void refusedCredentialsAndFailureAnswersAreReportedAndStopTheService() throws Exception {
        // the app's credentials (its manifest's, which the SDK prefers) are unknown to the backend
        sdk.backend.stop();
        // The backend is stopped and rebuilt from the edited data, so the account no longer
        // matches the app's key.
        sdk.data.getJSONArray("accounts").getJSONObject(0).put("apiKey", "another-key");
        sdk.startBackend();
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.stopped > 0);
        // fatal returns the first fatal error reported.
        BDError error = sdk.status.fatal();
        assertEquals(BDAuthenticationError.class, error.getClass());
        assertFalse(sdk.manager.isBlueDotPointServiceRunning());

        // the error travels in a broadcast intent, so it must come back whole from a parcel
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(error, 0);
        // Rewinds the parcel so the read starts at the written error.
        parcel.setDataPosition(0);
        BDError copy = parcel.readParcelable(BDError.class.getClassLoader());
        assertEquals(BDAuthenticationError.class, copy.getClass());
        assertEquals(error.getReason(), copy.getReason());
        assertEquals(BDError.ERROR_CODE_AUTHENTICATION_ERROR, copy.getErrorCode());
        assertTrue(copy.isFatal());

        // a generic failure answer: the backend no longer serves this SDK version
        sdk.backend.stop();
        sdk.data.getJSONArray("accounts").getJSONObject(0).put("apiKey", PointServiceHarness.KEY);
        // With a minimum SDK version of 2.0.0 the backend answers with a generic failure, which is
        // expected to arrive as an authentication error whose reason says "no longer supported".
        sdk.data.put("minimumSdkVersion", "2.0.0");
        sdk.startBackend();
        // Clears the first phase's error and stop count; otherwise fatal and await would see them
        // at once.
        sdk.status.errors.clear();
        sdk.status.stopped = 0;
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.stopped > 0);
        assertEquals(BDAuthenticationError.class, sdk.status.fatal().getClass());
        assertTrue(sdk.status.fatal().getReason(), sdk.status.fatal().getReason().contains("no longer supported"));
        assertEquals(0, sdk.status.started);
    }

    @Test
    public void missingPermissionOrLocationOffIsReportedAndStopsTheService() {
        shadowOf(sdk.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.stopped > 0);
        assertEquals(LocationPermissionNotGrantedError.class, sdk.status.fatal().getClass());

        shadowOf(sdk.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is back, but the GPS provider is off.
        shadowOf(sdk.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        sdk.status.errors.clear();
        sdk.status.stopped = 0;
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.stopped > 0);
        assertEquals(LocationServiceNotEnabledError.class, sdk.status.fatal().getClass());
        assertEquals(BDError.ERROR_CODE_LOCATION_SERVICE_NOT_ENABLED, sdk.status.fatal().getErrorCode());
        // Neither failed start sent any request.
        assertTrue(sdk.backend.requests.isEmpty());
    }

    @Test
    public void stopPointServiceStopsTheServiceAndTellsTheApp() {
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.started > 0);

        sdk.manager.stopPointService();
        sdk.await(() -> sdk.status.stopped > 0);
        assertFalse(sdk.manager.isBlueDotPointServiceRunning());
        // The harness drops its controller when it destroys the stopped service.
        assertEquals(null, sdk.service);
    }

    @Test
    public void rulesThatCouldNotBeDownloadedOfflineAreFetchedWhenTheNetworkReturns() {
        // With no last-known fix, no rules are asked for at start.
        shadowOf(sdk.locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.manager.isBlueDotPointServiceRunning());

        sdk.setOnline(false);
        shadowOf(sdk.locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, PointServiceHarness.fix());
        // The first fix arrives while offline, so the rules download fails and is reported.
        shadowOf(sdk.locationManager).simulateLocation(PointServiceHarness.fix());
        sdk.await(() -> sdk.status.errors.stream().anyMatch(e -> e instanceof RuleDownloadError));
        assertEquals(Arrays.asList("AuthenticationRequest"), sdk.backend.requests);

        sdk.setOnline(true);
        // The connectivity broadcast prompts the SDK to retry the rules download.
        sdk.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sdk.await(() -> sdk.status.zones != null);
        assertEquals(Arrays.asList("zone-store-101", "zone-store-101-parking"), sdk.status.zones);
        assertEquals(Arrays.asList("AuthenticationRequest", "RulesRequest"), sdk.backend.requests);
    }

    @Test
    public void aCrashAfterTheSecondStartIsReportedBeforeItIsHandedOnOnce() {
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        List<Integer> reportsWhenHandedOn = new CopyOnWriteArrayList<>();
        // Records each crash handed on and how many data logs the backend had received at that
        // moment.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            handedOn.add(throwable);
            reportsWhenHandedOn.add(sdk.backend.dataLogs.size());
        });
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.started > 0);
        sdk.manager.stopPointService();
        sdk.await(() -> sdk.service == null);
        sdk.start(PointServiceHarness.KEY);
        // started is not reset between the starts, so a count above 1 marks the second start.
        sdk.await(() -> sdk.status.started > 1);

        Throwable crash = sdkCrash();
        // The handler installed by the second start must report the crash and pass it on only
        // once, not once per start.
        assertEquals(Collections.singletonList(crash), handedOn);
        // the default handler ends the process, so the report must be sent by then
        assertEquals(Collections.singletonList(1), reportsWhenHandedOn);
    }

    @Test
    public void crashReportsThatCouldNotBeSentAreKeptAndSentOnTheNextStart() throws Exception {
        // A no-op handler, so crashes passed on end nothing here.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.started > 0);
        // The first crash happens while offline and the second while the backend is down, so
        // neither report can be delivered.
        sdk.setOnline(false);
        sdkCrash();
        sdk.setOnline(true);
        sdk.backend.stop();
        sdkCrash();
        assertEquals(0, sdk.backend.dataLogs.size());

        sdk.startBackend();
        // Simulates a new process; both kept reports are expected to be sent after the next start.
        sdk.restart();
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.backend.dataLogs.size() == 2);
        assertTrue(sdk.backend.dataLogs.get(0).toString().contains("boom"));
    }

    @Test
    public void aPushWithCirclesAsksForRulesAgainWhenThePhoneIsInsideOne() throws Exception {
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.started > 0);
        // a minute on: the engine asks for rules at most once a minute
        Field lastRequest = EvaluationEngine.class.getDeclaredField("lastRequestTime");
        lastRequest.setAccessible(true);
        EvaluationEngine engine = EvaluationEngine.getInstance(sdk.app);
        // Moves the last request 61000 ms into the past, one second beyond the once-a-minute
        // limit.
        lastRequest.setLong(engine, lastRequest.getLong(engine) - 61000);

        // A 500 radius circle around a point far from the phone's fix (-33.8600, 151.2093), so no
        // rules request follows.
        sdk.manager.notifyPushUpdate(circles("-37.8136", "144.9631", "500"));
        sdk.runServices();
        assertEquals(Arrays.asList("AuthenticationRequest", "RulesRequest"), sdk.backend.requests);
        // Cleared so the await below waits for a fresh rule update.
        sdk.status.zones = null;
        // This circle's centre is about 1 km from the fix, inside its radius of 2000, so the rules
        // are requested again.
        sdk.manager.notifyPushUpdate(circles("-33.8690", "151.2090", "2000"));
        sdk.await(() -> sdk.status.zones != null);
        assertEquals(Arrays.asList("AuthenticationRequest", "RulesRequest", "RulesRequest"), sdk.backend.requests);
    }

    @Test
    public void aPushBeforeTheFirstFixAsksForNothingYet() {
        shadowOf(sdk.locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.manager.isBlueDotPointServiceRunning());

        sdk.manager.notifyPushUpdate(circles("-33.8690", "151.2090", "2000"));
        sdk.runServices();
        // Without a fix the push cannot be tested against any circle, so only authentication was
        // sent.
        assertEquals(Arrays.asList("AuthenticationRequest"), sdk.backend.requests);
    }

    /** A push message's data with one circle, as the backend sends it. */
    private static Map<String, String> circles(String latitude, String longitude, String radius) {
        // Keys carry the circle's index, 0 for the first; the identifier key marks the message as
        // the SDK's.
        Map<String, String> data = new HashMap<>();
        data.put("identifier", "io.bluedot");
        data.put("meanLat0", latitude);
        data.put("meanLon0", longitude);
        data.put("radius0", radius);
        return data;
    }

    /** A fault in SDK code, as the crash handler sees it on any thread. */
    private static Throwable sdkCrash() {
        Throwable crash = new IllegalStateException("boom");
        // The top frame names ZoneEngine.evaluateLocation, so the crash is seen as coming from SDK
        // code.
        crash.setStackTrace(new StackTraceElement[] {new StackTraceElement(ZoneEngine.class.getName(), "evaluateLocation", null, 1)});
        // Calls whatever default handler is installed at that moment, which is the SDK's once it
        // has started.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        return crash;
    }

    @Test
    public void aRulesRequestIsBuiltWhenThePhoneHasNoLastKnownLocation() {
        shadowOf(sdk.locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        RulesRequestBody body = (RulesRequestBody) new RulesRequest(sdk.app, null, new Point(-33.86, 151.2093), -1, -1)
                .buildRequest().getRequest();
        // With no last-known fix, the client data's location method is null and building the
        // request does not fail.
        assertEquals(null, body.getClientData().getLocationMethod());
    }

    @Test
    public void beaconListenersCanBeAddedAndRemovedBeforeTheServiceStarts() {
        // The controller is obtained without starting the service.
        PointServiceController controller = PointServiceController.getInstance(sdk.app);
        DiscoveryListener listener = new DiscoveryListener() {
            @Override public void onBeaconsFound(Collection<BeaconProximity> found, Location location) { }
            @Override public void onBeaconsLost(Collection<BeaconProximity> lost, Location location) { }
        };
        controller.addBeaconListener(listener);
        assertEquals(Collections.singletonList(listener), controller.getBeaconListeners());
        controller.removeBeaconListener(listener);
        assertTrue(controller.getBeaconListeners().isEmpty());
    }

    @Test
    public void stoppingTheServiceEndsTheEnginesPoolAndItsPendingTimeout() {
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.started > 0);
        EvaluationEngine engine = EvaluationEngine.getInstance(sdk.app);
        // A pending timeout is started so that stopping the service must also discard it.
        engine.startTimeoutTimer();

        sdk.manager.stopPointService();
        sdk.await(() -> sdk.service == null);
        assertTrue(engine.executor.isShutdown());
        // Stopping shuts the executor down and leaves no queued task behind.
        assertTrue(engine.executor.getQueue().isEmpty());
    }
}
