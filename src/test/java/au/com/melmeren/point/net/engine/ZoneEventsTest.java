/*
 * Drives the SDK end to end under Robolectric: each test starts the service through the harness
 * rule, subscribes the Events recorder, then feeds fixes, scan results or simulator messages and
 * polls with sdk.await until the listener, backend, notifications or local database show the
 * outcome. Events turns each callback into one text line, so most assertions compare strings.
 * restart() ends the process and resubscribes, which lets tests check what survives it: disabled
 * zones, queued check-ins and recorded sessions. A few tests call SDK classes directly, among them
 * AlertThread, ZoneInfo, BlueDotBLEService, LocationEngine and a private scheduling method reached
 * by reflection.
 */
package au.com.melmeren.point.net.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.os.Environment;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.action.UrlAction;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.point.ApplicationNotificationListener;
import au.com.melmeren.point.beacon.BlueDotBLEService;
import au.com.melmeren.point.net.engine.a.LocationEngine;
import au.com.melmeren.point.net.engine.a.LocationFeederStandIn;
import au.com.melmeren.rule.impl.CompositeRule;
import au.com.melmeren.rule.impl.DateRangeRule;
import au.com.melmeren.rule.impl.TimeOfDayRule;
import au.com.melmeren.schedule.time.range.DailyTimeRange;
import au.com.melmeren.schedule.time.range.DayRange;
import au.com.melmeren.schedule.time.unit.Day;
import au.com.melmeren.schedule.time.unit.TimeOfDay;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Zone events as an app sees them through ServiceManager: check-ins and check-outs of fences and
 * beacons, reported to its ApplicationNotificationListener and uploaded to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneEventsTest {

    /**
     * JUnit makes a new test instance, and so a new harness, for every test; its app, manager,
     * location manager, backend and status are what the tests drive and read.
     */
    @Rule
    public final PointServiceHarness sdk = new PointServiceHarness();
    /**
     * Only receives callbacks after startAndSubscribe has registered it with the manager.
     */
    private final Events events = new Events();

    /** Records the zone events the SDK reports to the app, one line each. */
    static class Events implements ApplicationNotificationListener {
        /**
         * The copy-on-write list and volatile fields let the test thread, polling in sdk.await,
         * see additions and writes made on whichever thread delivers the callback.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();
        volatile Location location;
        volatile Map<String, String> customData;

        @Override
        public void onCheckIntoFence(Fence fence, ZoneInfo zone, Location location, Map<String, String> customData, boolean isCheckOut) {
            this.location = location;
            this.customData = customData;
            // Records the flag that says the zone checks out, giving lines such as "in
            // fence-101-door zone-store-101 true".
            seen.add("in " + fence.getID() + " " + zone.getZoneId() + " " + isCheckOut);
        }

        @Override
        public void onCheckIntoBeacon(BeaconInfo beacon, ZoneInfo zone, Location location, Proximity proximity, Map<String, String> customData, boolean isCheckOut) {
            // Unlike fences, a beacon line ends with the proximity, for example "Near", rather
            // than the check-out flag.
            seen.add("in " + beacon.getId() + " " + zone.getZoneId() + " " + proximity);
        }

        @Override
        public void onCheckedOutFromFence(Fence fence, ZoneInfo zone, int minutes, Map<String, String> customData) {
            // Ends with the minutes the SDK reports as spent in the zone.
            seen.add("out " + fence.getID() + " " + zone.getZoneId() + " " + minutes);
        }

        @Override
        public void onCheckedOutFromBeacon(BeaconInfo beacon, ZoneInfo zone, int minutes, Map<String, String> customData) {
            seen.add("out " + beacon.getId() + " " + zone.getZoneId() + " " + minutes);
        }
    }

    @Test
    public void enteringAFenceChecksInReportsUploadsAndRunsTheZoneActions() {
        startAndSubscribe();
        Location door = PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8690, 151.2090, 10);
        sdk.arrive(door);
        // Waits for both the listener call and the upload, because either may finish first and the
        // assertions below read both.
        sdk.await(() -> !events.seen.isEmpty() && sdk.backend.checkIns.size() == 1);

        assertEquals(Collections.singletonList("in fence-101-door zone-store-101 true"), events.seen);
        assertEquals(door.getLatitude(), events.location.getLatitude(), 1e-9);
        assertEquals(Collections.singletonMap("storeId", "101"), events.customData);
        assertEquals("zone-store-101", sdk.backend.checkIns.get(0).getAddress());
        // The zone's actions run after the check-in, so the notification and the started activity
        // are each awaited before being read.
        NotificationManager notifications = (NotificationManager) sdk.app.getSystemService(NotificationManager.class);
        sdk.await(() -> shadowOf(notifications).size() == 1);
        sdk.await(() -> shadowOf(sdk.app).peekNextStartedActivity() != null);
        assertEquals("Store 101", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        Intent browser = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://concierge.example/orders/arrived", browser.getDataString());
    }

    @Test
    public void leavingACheckOutZoneChecksOutAfterFiveFixesFarEnoughAway() {
        startAndSubscribe();
        sdk.arrive(PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8690, 151.2090, 10));
        sdk.await(() -> sdk.backend.checkIns.size() == 1);

        // 200 m north, from 150 s later: four misses are not enough, the fifth checks out
        long later = System.currentTimeMillis() + 150000;
        for (int i = 0; i < 5; i++) {
            assertEquals(1, events.seen.size());
            Location away = PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8672, 151.2090, 10);
            // Fix times run from later to later + 8000 ms in 2 s steps, so they are spaced and
            // ordered whatever the real clock does during the loop.
            shadowOf(sdk.locationManager).simulateLocation(PointServiceHarness.at(away, later + i * 2000));
            // Runs the services after each fix so the miss is counted before the next assertion
            // checks that no event has arrived yet.
            sdk.runServices();
        }
        sdk.await(() -> events.seen.size() == 2 && sdk.backend.checkOuts.size() == 1);
        // The test expects 3 minutes to be reported for this stay.
        assertEquals("out fence-101-door zone-store-101 3", events.seen.get(1));
    }

    @Test
    public void aZoneDisabledByTheAppDoesNotCheckInAndStaysDisabledAfterARestart() throws Exception {
        startAndSubscribe();
        // Disabled before any fix arrives, so the door fix below falls only in a disabled zone.
        sdk.manager.setZoneDisableByApplication("zone-store-101", true);
        sdk.arrive(PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8690, 151.2090, 10));
        Location parking = PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8703, 151.2084, 10);
        // Stamped 5 s after the parking fix's own time so the location manager delivers it as a
        // newer fix.
        shadowOf(sdk.locationManager).simulateLocation(PointServiceHarness.at(parking, parking.getTime() + 5000));
        sdk.await(() -> sdk.backend.checkIns.size() == 1);
        // The only upload is for the parking zone, and the assertion below expects no listener
        // line even for it.
        assertEquals("zone-store-101-parking", sdk.backend.checkIns.get(0).getAddress());
        assertEquals(Collections.emptyList(), events.seen);

        restart();
        assertTrue(sdk.manager.isZoneDisabledByApplication("zone-store-101"));
        for (ZoneInfo zone : sdk.manager.getZonesAndFences()) {
            // The zone id is the failure message; every listed zone must be enabled except
            // zone-store-101, whose disable flag has to survive the restart.
            assertEquals(zone.getZoneId(), !zone.getZoneId().equals("zone-store-101"), zone.isZoneEnabled());
        }
    }

    @Test
    public void aCheckInThatCouldNotBeSentIsSentWhenTheServiceStartsAgain() throws Exception {
        startAndSubscribe();
        sdk.setOnline(false);
        sdk.arrive(PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8690, 151.2090, 10));
        // Offline, the listener still fires and the check-in is kept in LocalDatabase, which is
        // awaited before the backend count is checked.
        sdk.await(() -> events.seen.size() == 1 && !LocalDatabase.getInstance(sdk.app).getCheckins().isEmpty());
        assertEquals(0, sdk.backend.checkIns.size());

        sdk.setOnline(true);
        restart();
        sdk.await(() -> sdk.backend.checkIns.size() == 1);
        assertEquals("zone-store-101", sdk.backend.checkIns.get(0).getAddress());
        // Once the upload succeeds, the queued check-in is expected to be removed.
        assertTrue(LocalDatabase.getInstance(sdk.app).getCheckins().isEmpty());
    }

    @Test
    public void aBeaconZoneSeenByTheScanChecksInAndChecksOutWhenTheBeaconIsLost() {
        // the device: Bluetooth LE on, and the system binding the SDK's BLE service
        shadowOf(sdk.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) sdk.app.getSystemService(BluetoothManager.class)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ServiceController<BlueDotBLEService> ble = Robolectric.buildService(BlueDotBLEService.class).create();
        // Hands the SDK's later bindService call the binder of this directly created BLE service.
        shadowOf(sdk.app).setComponentNameAndServiceForBindService(new ComponentName(sdk.app, BlueDotBLEService.class), ble.get().onBind(null));

        startAndSubscribe();
        Location counter = PointServiceHarness.fix(LocationManager.NETWORK_PROVIDER, -33.8691, 151.2091, 40);
        // A network fix at the counter, 40 m accuracy, stamped 5 s later so it is accepted as new.
        shadowOf(sdk.locationManager).simulateLocation(PointServiceHarness.at(counter, counter.getTime() + 5000));
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // A result can only be delivered once the service has registered a scan callback.
        sdk.await(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        shadowOf(scanner).getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("C4:7C:8D:6A:10:01"), null, -60, 0));
        // Lets the main looper run the scan window's pending work so the sighting is processed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        sdk.await(() -> events.seen.size() == 1);
        assertEquals("in beacon-101-counter zone-store-101-counter Near", events.seen.get(0));

        // not seen again: lost after the sixth scan window without it, when the phone knows no fix
        shadowOf(sdk.locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        for (int i = 0; i < 6; i++) {
            // Six 11-second steps advance the main looper 66 s in all.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        sdk.await(() -> events.seen.size() == 2 && sdk.backend.checkOuts.size() == 1);
        // The minutes are not fixed by the assertion; the failure message shows the line actually
        // recorded.
        assertTrue(events.seen.get(1), events.seen.get(1).startsWith("out beacon-101-counter zone-store-101-counter "));
        ble.destroy();
    }

    @Test
    public void inSimulationModeFixesComeFromTheFeederOnThisMachine() throws Exception {
        sdk.app.getSharedPreferences(sdk.app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("BDTestLocationSimulate", true).putString("BDTestLocationServerIP", "127.0.0.1").commit();
        LocationFeederStandIn feeder = new LocationFeederStandIn();
        feeder.start();
        try {
            startAndSubscribe();
            // the door, first as a network fix, then as GPS fixes once the SDK asks for them
            sdk.await(() -> send(feeder, -33.8690, 151.2090, 10) && !events.seen.isEmpty());
            assertEquals(Collections.singletonList("in fence-101-door zone-store-101 true"), events.seen);
            assertEquals(LocationManager.GPS_PROVIDER, events.location.getProvider());
        } finally {
            feeder.stop();
        }
        // the SDK's reader ends with the feeder's stream
        sdk.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getSimpleName().equals("StreamReaderThread")));
    }

    @Test
    public void aRecordedSessionReplacesTheFixesByTheTimeSinceStart() throws Exception {
        File session = new File(Environment.getExternalStorageDirectory(), "bluetest/LocationSession.csv");
        session.getParentFile().mkdirs();
        // Two fixes at the door, at 0 ms and one hour after start, so any fix in the first hour is
        // replaced by the door.
        Files.write(session.toPath(), Arrays.asList("milliseconds,lat,lng,accuracy,provider",
                "0,-33.8690,151.2090,10,gps", "3600000,-33.8690,151.2090,10,gps"));
        try {
            startAndSubscribe();
            Location elsewhere = PointServiceHarness.fix(LocationManager.NETWORK_PROVIDER, -33.8000, 151.1000, 40);
            // A fix well away from every zone; the check-in at the door below can only come from
            // the session file.
            shadowOf(sdk.locationManager).simulateLocation(PointServiceHarness.at(elsewhere, elsewhere.getTime() + 5000));
            sdk.await(() -> !events.seen.isEmpty());
            assertEquals(Collections.singletonList("in fence-101-door zone-store-101 true"), events.seen);
        } finally {
            session.delete();
        }
    }

    /**
     * Turns IOException into an AssertionError that fails the test, so the call fits in a lambda
     * condition.
     */
    private static boolean send(LocationFeederStandIn feeder, double latitude, double longitude, double accuracy) {
        try {
            return feeder.send(latitude, longitude, accuracy);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's process ends and the app starts the service again. */
    private void restart() throws Exception {
        // The harness ends the process, which drops the subscription, so the recorder is
        // registered and the service started again.
        sdk.restart();
        startAndSubscribe();
    }

    private void startAndSubscribe() {
        // Subscribing before start means no event caused by the first fixes can be missed.
        sdk.manager.subscribeForApplicationNotification(events);
        sdk.start(PointServiceHarness.KEY);
        // status.started counts starts reported to the harness; the tests begin only after the
        // first.
        sdk.await(() -> sdk.status.started > 0);
    }

    @Test
    public void aUrlActionThatCannotBeRepairedOpensNothing() {
        UrlAction action = new UrlAction();
        action.setUrl("tel:5555550199");
        // run() is called on the test thread, so any activity it started would already be recorded
        // when checked below.
        new AlertThread(sdk.app, action, null).run();
        assertNull(shadowOf(sdk.app).getNextStartedActivity());
    }

    @Test
    public void aDailyScheduleWithinDaysThatBeginLaterIsEvaluatedAgainWhenTheyBegin() throws Exception {
        DailyTimeRange morning = new DailyTimeRange();
        morning.setStart(new TimeOfDay(9, 0, 0));
        // 3600 seconds from 9:00 gives a daily window of 9:00 to 10:00.
        morning.setInterval(3600.0);
        TimeOfDayRule hours = new TimeOfDayRule();
        hours.setRange(morning);
        // The range begins five days ahead, so the daily hours can match no earlier than that day.
        Day first = new Day(new Date(System.currentTimeMillis() + 5 * 24 * 3600 * 1000L));
        DayRange days = new DayRange();
        days.setStart(first);
        days.setEnd(3);
        DateRangeRule dates = new DateRangeRule();
        dates.setRange(days);
        CompositeRule schedule = new CompositeRule();
        schedule.addRule(hours);
        schedule.addRule(dates);

        // Private, so it is reached by reflection; Rule is written in full because org.junit.Rule
        // is imported.
        Method next = FencesChangeTracker.class.getDeclaredMethod("computeNextChange", long.class, au.com.melmeren.rule.Rule.class);
        next.setAccessible(true);
        long change = (Long) next.invoke(FencesChangeTracker.getInstance(sdk.app), System.currentTimeMillis(), schedule);
        // compareDay returning 0 means the next change falls on the range's first day, not at 9:00
        // on an earlier day.
        assertEquals(0, new Day(new Date(change)).compareDay(first));
    }

    @Test
    public void zonesAreEqualByTheirIdInAnyCaseAndHashAlike() {
        ZoneInfo zone = new ZoneInfo("zone-store-101");
        // Ids differing only in case count as one zone, which needs equals and hashCode to agree.
        assertEquals(1, new HashSet<>(Arrays.asList(zone, new ZoneInfo("Zone-Store-101"))).size());
        assertFalse(zone.equals("zone-store-101"));
        assertFalse(zone.equals(null));
    }

    @Test
    public void theBleServiceStartsWithNoAdapterAndStopsScanningWhenDestroyed() {
        // Creating and destroying the service with no Bluetooth support must not throw; support is
        // turned back on so the rest of the test has an adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildService(BlueDotBLEService.class).create().destroy();
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        BluetoothAdapter adapter = ((BluetoothManager) sdk.app.getSystemService(BluetoothManager.class)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ServiceController<BlueDotBLEService> ble = Robolectric.buildService(BlueDotBLEService.class).create();
        // Adding a beacon is enough for the service to register one scan callback.
        ble.get().addBeacon(new Beacon());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
        ble.destroy();
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
        // no scan window starts again either
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    @Test
    public void inSimulationModeABeaconFoundAndLostWithNoFixIsHandledToTheEnd() throws Exception {
        sdk.app.getSharedPreferences(sdk.app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("BDTestLocationSimulate", true).putString("BDTestLocationServerIP", "127.0.0.1").commit();
        shadowOf(sdk.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) sdk.app.getSystemService(BluetoothManager.class)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ServiceController<BlueDotBLEService> ble = Robolectric.buildService(BlueDotBLEService.class).create();
        shadowOf(sdk.app).setComponentNameAndServiceForBindService(new ComponentName(sdk.app, BlueDotBLEService.class), ble.get().onBind(null));
        LocationFeederStandIn feeder = new LocationFeederStandIn();
        feeder.start();
        try {
            startAndSubscribe();
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            sdk.await(() -> send(feeder, -33.8691, 151.2091, 40) && !shadowOf(scanner).getScanCallbacks().isEmpty());
            shadowOf(scanner).getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(adapter.getRemoteDevice("C4:7C:8D:6A:10:01"), null, -60, 0));
            // found in this window and lost after the sixth without it, with no fix known either time
            for (int i = 0; i < 7; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
            }
        } finally {
            feeder.stop();
        }
    }

    @Test
    public void theSimulatorPassesOnWholeFixesOnlyAndReadsOnAfterOthers() throws Exception {
        List<Location> fixes = new CopyOnWriteArrayList<>();
        // Fixes reach the test only through the consumer passed here.
        LocationEngine engine = new LocationEngine(sdk.app, fixes::add);
        engine.setHost("127.0.0.1");
        LocationFeederStandIn feeder = new LocationFeederStandIn();
        feeder.start();
        try {
            engine.start(LocationManager.GPS_PROVIDER);
            sdk.await(feeder::isConnected);
            // A null message and one without accuracy come first; only the third, complete fix may
            // arrive, and its accuracy of 10 shows the first fix stored is that one.
            feeder.send((JSONObject) null);
            feeder.send(new JSONObject().put("lat", -33.8690).put("lon", 151.2090));
            feeder.send(-33.8690, 151.2090, 10);
            sdk.await(() -> !fixes.isEmpty());
            assertEquals(10, fixes.get(0).getAccuracy(), 0);
        } finally {
            feeder.stop();
        }
    }

    @Test
    public void aRecordedSessionWithNoFixesReplaysNoneAndOnePastItsLastFixReplaysItNow() throws Exception {
        File session = new File(Environment.getExternalStorageDirectory(), "bluetest/LocationSession.csv");
        session.getParentFile().mkdirs();
        // Header only: the session holds no fixes, so the door fix below is expected to cause no
        // event.
        Files.write(session.toPath(), Collections.singletonList("milliseconds,lat,lng,accuracy,provider"));
        try {
            startAndSubscribe();
            sdk.arrive(PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8690, 151.2090, 10));
            assertEquals(Collections.emptyList(), events.seen);

            // One fix at 0 ms; by the time of the door fix after the restart more time has passed,
            // so the replay is past its last fix.
            Files.write(session.toPath(), Arrays.asList("milliseconds,lat,lng,accuracy,provider", "0,-33.8690,151.2090,10,gps"));
            long now = System.currentTimeMillis();
            restart();
            sdk.arrive(PointServiceHarness.fix(LocationManager.GPS_PROVIDER, -33.8690, 151.2090, 10));
            sdk.await(() -> sdk.backend.checkIns.size() == 1);
            // The uploaded position is stamped no earlier than before the restart, so the last fix
            // is replayed with the current time.
            assertTrue(sdk.backend.checkIns.get(0).getPosition().getTime().getTime() >= now);
        } finally {
            session.delete();
        }
    }
}
