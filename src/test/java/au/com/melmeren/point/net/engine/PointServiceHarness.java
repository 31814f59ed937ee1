package au.com.melmeren.point.net.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;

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
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the SDK's service tests share: a device with location on and permissions granted, the
 * backend stand-in and its data file, and the system's part in starting and stopping the point
 * service and the app's other services (Robolectric does not run services on its own). Used as a JUnit rule.
 */
public class PointServiceHarness extends ExternalResource {

    static final String PACKAGE = "com.alronix.concierge.swdeligroup";
    static final String KEY = "standin-api-key-1";
    static final String EMAIL = "dev@concierge.example";

    public Application app;
    public LocationManager locationManager;
    public BackendStandIn backend;
    JSONObject data;
    public String url;
    public ServiceManager manager;
    public ServiceController<BlueDotPointService> service;
    /**
     * One listener serves every start in a test, and restart resets only started, so tests clear
     * whatever else they wait on.
     */
    final Status status = new Status();
    private NetworkInfo online;
    /**
     * The JVM-wide default handler as found before the test. after() puts it back, since crash
     * tests install their own.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    /** Records what the SDK reports to the app. */
    static class Status implements ServiceStatusListener {
        /**
         * The test thread iterates this while callbacks may add to it from other threads; a
         * copy-on-write list allows both.
         */
        final List<BDError> errors = new CopyOnWriteArrayList<>();
        /**
         * Volatile so the polling in await sees changes made on other threads.
         */
        volatile int started, stopped;
        /**
         * Null until the first rule update; tests set it back to null to wait for the next one.
         */
        volatile List<String> zones;

        @Override public void onBlueDotPointServiceStartedSuccess() { started++; }
        @Override public void onBlueDotPointServiceError(BDError error) { errors.add(error); }
        @Override public void onBlueDotPointServiceStop() { stopped++; }
        @Override public void onRuleUpdate(List<ZoneInfo> zoneInfos) { zones = ids(zoneInfos); }

        /**
         * The first fatal error in arrival order, or null if none came.
         */
        BDError fatal() {
            for (BDError error : errors) {
                if (error.isFatal()) return error;
            }
            return null;
        }
    }

    @Override
    protected void before() throws Exception {
        // Cleared before getApplication, so no SDK singleton keeps the previous test's context.
        resetSingletons();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        // Both are granted; tests deny only fine location to get the permission error.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A recent last-known fix lets the service ask for rules right at start; tests set it to
        // null for the no-fix case.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix());
        // A sticky broadcast reaches any receiver registered later: level 80 of scale 100, a
        // battery at 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        BackendStandIn.trustCertificate();
        data = BackendStandIn.load(new File("stubs/sdk-backend.json"));
        startBackend();
        manager = ServiceManager.getInstance(app);
    }

    @Override
    protected void after() {
        manager.stopPointService();
        // await plays the stop, so the service is destroyed before the backend goes away.
        await(() -> service == null);
        backend.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** One process per test (or per simulated restart): the SDK's singletons would otherwise keep the last context. */
    static void resetSingletons() throws Exception {
        for (Class<?> c : Arrays.asList(ServiceManager.class, PreferenceStore.class, LocalDatabase.class,
                PointServiceController.class, EvaluationEngine.class, ZoneEngine.class, LocationTracker.class,
                CheckoutManager.class, CheckinBuilder.class, MotionDetector.class, FencesChangeTracker.class,
                UserSettings.class, VelocityTracker.class, CrashReporter.class)) {
            // Each class must declare a static, non-final field of this name, or reflection throws
            // and before() fails.
            clear(c, "instance");
        }
        clear(ServiceManager.class, "_context");
        // LocalBroadcastManager's singleton holds the old context and its registered receivers.
        clear(LocalBroadcastManager.class, "mInstance");
    }

    /** The service is stopped and the app's process ends; the app is then to start it again. */
    void restart() throws Exception {
        manager.stopPointService();
        await(() -> service == null);
        resetSingletons();
        manager = ServiceManager.getInstance(app);
        // stopped and errors carry over; only started starts again from 0.
        status.started = 0;
    }

    void start(String apiKey) {
        manager.sendAuthenticationRequest(PACKAGE, apiKey, EMAIL, status, url);
        runServices();
    }

    /** Takes the phone off the network, or puts it back. */
    void setOnline(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // Captured once, before this method changes anything, so going online restores the network
        // found at first.
        if (online == null) {
            online = connectivity.getActiveNetworkInfo();
        }
        // No connectivity broadcast is sent here; tests send CONNECTIVITY_ACTION themselves.
        shadowOf(connectivity).setActiveNetworkInfo(on ? online : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    void startBackend() throws Exception {
        backend = new BackendStandIn(data);
        // url is replaced on each call; only SDK starts made afterwards use the new one.
        url = backend.start(0);
    }

    /** A network fix about 1 km north of store 101, younger than the SDK's six-hour limit. */
    static Location fix() {
        return fix(LocationManager.NETWORK_PROVIDER, -33.8600, 151.2093, 30);
    }

    public static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Stamped with the current time, so it stays within the SDK's age limit.
        return at(location, System.currentTimeMillis());
    }

    /** The fix taken at the given time; the location shadow drops fixes that come faster than asked for. */
    static Location at(Location location, long time) {
        location.setTime(time);
        // Both clocks come from the same millis, times 1,000,000 for nanos: 1,500 ms gives
        // 1,500,000,000 ns. This stays under Long.MAX_VALUE (about 9.2e18) while millis stay below
        // about 9.2e12.
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }

    /**
     * Plays the system's part: creates, starts and destroys the point service as the SDK asks, and
     * runs each other started service by its own class (the app's IntentServices; a bound service,
     * which Robolectric lists too, is the test's to play).
     */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = serviceClass(intent);
            // IntentServices run to completion at once. Started services of any other class are
            // taken off the queue and not run.
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else if (type == BlueDotPointService.class) {
                // One controller while the service lives: a later start only delivers
                // onStartCommand, as the system does.
                if (service == null) {
                    service = Robolectric.buildService(BlueDotPointService.class, intent).create();
                }
                // Flags 0, start id always 1.
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // Any stop request destroys the point service, whatever class it names. Starts are handled
        // first, so a start and a stop in one pass end with the service destroyed.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        // Runs work posted to the main looper, such as broadcasts and handler callbacks.
        shadowOf(getMainLooper()).idle();
    }

    private static Class<?> serviceClass(Intent intent) {
        try {
            // Only explicit intents are expected; a class that cannot be found fails the test.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public void await(BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 s and plays service calls each round. A condition already
        // true returns without running services.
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

    /** Hands a fix to the SDK as the phone's providers would, network first, then GPS. */
    public void arrive(Location location) {
        // A network copy at 40 m goes first, then the given fix, with services played after each.
        Location network = new Location(location);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        network.setAccuracy(40);
        shadowOf(locationManager).simulateLocation(network);
        runServices();
        shadowOf(locationManager).simulateLocation(location);
        runServices();
    }

    static List<String> ids(List<ZoneInfo> zones) {
        List<String> ids = new ArrayList<>();
        for (ZoneInfo zone : zones) {
            ids.add(zone.getZoneId());
        }
        // Sorted, so comparisons don't depend on the order the SDK reports zones in.
        Collections.sort(ids);
        return ids;
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
