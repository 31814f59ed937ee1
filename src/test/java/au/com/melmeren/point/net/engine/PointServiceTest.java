package au.com.melmeren.point.net.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.LocationServiceNotEnabledError;
import au.com.melmeren.point.RuleDownloadError;
import au.com.melmeren.point.ServiceStatusListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The point service as an app starts it (ServiceManager.sendAuthenticationRequest with a URL),
 * against the backend stand-in and its data file; the system's service calls are played by
 * Robolectric's service controller.
 */
@RunWith(RobolectricTestRunner.class)
public class PointServiceTest {

    private static final String PACKAGE = "com.alronix.concierge.swdeligroup";
    private static final String KEY = "standin-api-key-1";
    private static final String EMAIL = "dev@concierge.example";

    private Application app;
    private LocationManager locationManager;
    private BackendStandIn backend;
    private JSONObject data;
    private String url;
    private ServiceManager manager;
    private ServiceController<BlueDotPointService> service;
    private final Status status = new Status();

    /** Records what the SDK reports to the app. */
    static class Status implements ServiceStatusListener {
        final List<BDError> errors = new CopyOnWriteArrayList<>();
        volatile int started, stopped;
        volatile List<String> zones;

        @Override public void onBlueDotPointServiceStartedSuccess() { started++; }
        @Override public void onBlueDotPointServiceError(BDError error) { errors.add(error); }
        @Override public void onBlueDotPointServiceStop() { stopped++; }
        @Override public void onRuleUpdate(List<ZoneInfo> zoneInfos) { zones = ids(zoneInfos); }

        BDError fatal() {
            for (BDError error : errors) {
                if (error.isFatal()) return error;
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // One process per test: the SDK's singletons would otherwise keep the last test's context.
        for (Class<?> c : Arrays.asList(ServiceManager.class, PreferenceStore.class, LocalDatabase.class,
                PointServiceController.class, EvaluationEngine.class, ZoneEngine.class, LocationTracker.class,
                CheckoutManager.class, CheckinBuilder.class, MotionDetector.class, FencesChangeTracker.class,
                UserSettings.class, LocationTracker2.class)) {
            clear(c, "instance");
        }
        clear(ServiceManager.class, "_context");
        clear(LocalBroadcastManager.class, "mInstance");

        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        BackendStandIn.trustCertificate();
        data = BackendStandIn.load(new File("stubs/sdk-backend.json"));
        startBackend();
        manager = ServiceManager.getInstance(app);
    }

    @After
    public void tearDown() {
        manager.stopPointService();
        await(() -> service == null);
        backend.stop();
    }

    @Test
    public void startAuthenticatesAndDownloadsTheZonesAroundThePhone() {
        start(KEY);
        await(() -> status.started > 0);

        assertEquals(Arrays.asList("zone-store-101", "zone-store-101-parking"), status.zones);
        assertEquals(status.zones, ids(manager.getZonesAndFences()));
        assertTrue(manager.isBlueDotPointServiceRunning());
        assertEquals(Arrays.asList("AuthenticationRequest", "RulesRequest"), backend.requests);
    }

    @Test
    public void refusedCredentialsAndFailureAnswersAreReportedAndStopTheService() throws Exception {
        start("unknown-key");
        await(() -> status.stopped > 0);
        BDError error = status.fatal();
        assertEquals(BDAuthenticationError.class, error.getClass());
        assertFalse(manager.isBlueDotPointServiceRunning());

        // the error travels in a broadcast intent, so it must come back whole from a parcel
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(error, 0);
        parcel.setDataPosition(0);
        BDError copy = parcel.readParcelable(BDError.class.getClassLoader());
        assertEquals(BDAuthenticationError.class, copy.getClass());
        assertEquals(error.getReason(), copy.getReason());
        assertEquals(BDError.ERROR_CODE_AUTHENTICATION_ERROR, copy.getErrorCode());
        assertTrue(copy.isFatal());

        // a generic failure answer: the backend no longer serves this SDK version
        backend.stop();
        data.put("minimumSdkVersion", "2.0.0");
        startBackend();
        status.errors.clear();
        status.stopped = 0;
        start(KEY);
        await(() -> status.stopped > 0);
        assertEquals(BDAuthenticationError.class, status.fatal().getClass());
        assertTrue(status.fatal().getReason(), status.fatal().getReason().contains("no longer supported"));
        assertEquals(0, status.started);
    }

    @Test
    public void missingPermissionOrLocationOffIsReportedAndStopsTheService() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(KEY);
        await(() -> status.stopped > 0);
        assertEquals(LocationPermissionNotGrantedError.class, status.fatal().getClass());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        status.errors.clear();
        status.stopped = 0;
        start(KEY);
        await(() -> status.stopped > 0);
        assertEquals(LocationServiceNotEnabledError.class, status.fatal().getClass());
        assertEquals(BDError.ERROR_CODE_LOCATION_SERVICE_NOT_ENABLED, status.fatal().getErrorCode());
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void stopPointServiceStopsTheServiceAndTellsTheApp() {
        start(KEY);
        await(() -> status.started > 0);

        manager.stopPointService();
        await(() -> status.stopped > 0);
        assertFalse(manager.isBlueDotPointServiceRunning());
        assertEquals(null, service);
    }

    @Test
    public void rulesThatCouldNotBeDownloadedOfflineAreFetchedWhenTheNetworkReturns() {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        start(KEY);
        await(() -> manager.isBlueDotPointServiceRunning());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix());
        shadowOf(locationManager).simulateLocation(fix());
        await(() -> status.errors.stream().anyMatch(e -> e instanceof RuleDownloadError));
        assertEquals(Arrays.asList("AuthenticationRequest"), backend.requests);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> status.zones != null);
        assertEquals(Arrays.asList("zone-store-101", "zone-store-101-parking"), status.zones);
        assertEquals(Arrays.asList("AuthenticationRequest", "RulesRequest"), backend.requests);
    }

    @Test
    public void aCrashAfterTheSecondStartIsReportedOnceAndHandedOnOnce() {
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            start(KEY);
            await(() -> status.started > 0);
            manager.stopPointService();
            await(() -> service == null);
            start(KEY);
            await(() -> status.started > 1);

            // a fault in SDK code, as the crash handler sees it on any thread
            Throwable crash = new IllegalStateException("boom");
            crash.setStackTrace(new StackTraceElement[] {new StackTraceElement(ZoneEngine.class.getName(), "evaluateLocation", null, 1)});
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), handedOn);
            await(() -> backend.dataLogs.size() == 1);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    private void start(String apiKey) {
        manager.sendAuthenticationRequest(PACKAGE, apiKey, EMAIL, status, url);
        runServices();
    }

    private void startBackend() throws Exception {
        backend = new BackendStandIn(data);
        url = backend.start(0);
    }

    /** A network fix about 1 km north of store 101, younger than the SDK's six-hour limit. */
    private static Location fix() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(-33.8600);
        location.setLongitude(151.2093);
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Plays the system's part: creates, starts and destroys the service as the SDK asks. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(BlueDotPointService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> ids(List<ZoneInfo> zones) {
        List<String> ids = new ArrayList<>();
        for (ZoneInfo zone : zones) {
            ids.add(zone.getZoneId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
