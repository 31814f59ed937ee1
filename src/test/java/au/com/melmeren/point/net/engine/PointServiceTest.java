package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;

import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.LocationServiceNotEnabledError;
import au.com.melmeren.point.RuleDownloadError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The point service as an app starts it (ServiceManager.sendAuthenticationRequest with a URL),
 * against the backend stand-in and its data file; the system's service calls are played by
 * Robolectric's service controller.
 */
@RunWith(RobolectricTestRunner.class)
public class PointServiceTest {

    @Rule
    public final PointServiceHarness sdk = new PointServiceHarness();

    @Test
    public void startAuthenticatesAndDownloadsTheZonesAroundThePhone() {
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.started > 0);

        assertEquals(Arrays.asList("zone-store-101", "zone-store-101-parking"), sdk.status.zones);
        assertEquals(sdk.status.zones, PointServiceHarness.ids(sdk.manager.getZonesAndFences()));
        assertTrue(sdk.manager.isBlueDotPointServiceRunning());
        assertEquals(Arrays.asList("AuthenticationRequest", "RulesRequest"), sdk.backend.requests);
    }

    @Test
    public void refusedCredentialsAndFailureAnswersAreReportedAndStopTheService() throws Exception {
        sdk.start("unknown-key");
        sdk.await(() -> sdk.status.stopped > 0);
        BDError error = sdk.status.fatal();
        assertEquals(BDAuthenticationError.class, error.getClass());
        assertFalse(sdk.manager.isBlueDotPointServiceRunning());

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
        sdk.backend.stop();
        sdk.data.put("minimumSdkVersion", "2.0.0");
        sdk.startBackend();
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
        shadowOf(sdk.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        sdk.status.errors.clear();
        sdk.status.stopped = 0;
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.stopped > 0);
        assertEquals(LocationServiceNotEnabledError.class, sdk.status.fatal().getClass());
        assertEquals(BDError.ERROR_CODE_LOCATION_SERVICE_NOT_ENABLED, sdk.status.fatal().getErrorCode());
        assertTrue(sdk.backend.requests.isEmpty());
    }

    @Test
    public void stopPointServiceStopsTheServiceAndTellsTheApp() {
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.status.started > 0);

        sdk.manager.stopPointService();
        sdk.await(() -> sdk.status.stopped > 0);
        assertFalse(sdk.manager.isBlueDotPointServiceRunning());
        assertEquals(null, sdk.service);
    }

    @Test
    public void rulesThatCouldNotBeDownloadedOfflineAreFetchedWhenTheNetworkReturns() {
        shadowOf(sdk.locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        sdk.start(PointServiceHarness.KEY);
        sdk.await(() -> sdk.manager.isBlueDotPointServiceRunning());

        ConnectivityManager connectivity = (ConnectivityManager) sdk.app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(sdk.locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, PointServiceHarness.fix());
        shadowOf(sdk.locationManager).simulateLocation(PointServiceHarness.fix());
        sdk.await(() -> sdk.status.errors.stream().anyMatch(e -> e instanceof RuleDownloadError));
        assertEquals(Arrays.asList("AuthenticationRequest"), sdk.backend.requests);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        sdk.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sdk.await(() -> sdk.status.zones != null);
        assertEquals(Arrays.asList("zone-store-101", "zone-store-101-parking"), sdk.status.zones);
        assertEquals(Arrays.asList("AuthenticationRequest", "RulesRequest"), sdk.backend.requests);
    }

    @Test
    public void aCrashAfterTheSecondStartIsReportedOnceAndHandedOnOnce() {
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            sdk.start(PointServiceHarness.KEY);
            sdk.await(() -> sdk.status.started > 0);
            sdk.manager.stopPointService();
            sdk.await(() -> sdk.service == null);
            sdk.start(PointServiceHarness.KEY);
            sdk.await(() -> sdk.status.started > 1);

            // a fault in SDK code, as the crash handler sees it on any thread
            Throwable crash = new IllegalStateException("boom");
            crash.setStackTrace(new StackTraceElement[] {new StackTraceElement(ZoneEngine.class.getName(), "evaluateLocation", null, 1)});
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), handedOn);
            sdk.await(() -> sdk.backend.dataLogs.size() == 1);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
