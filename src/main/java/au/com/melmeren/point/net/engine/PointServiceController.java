package au.com.melmeren.point.net.engine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import au.com.melmeren.application.model.action.timed.TimedAction;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.event.Event;
import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.BLENotAvailableError;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.LocationServiceNotEnabledError;
import au.com.melmeren.point.beacon.DiscoveryListener;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives service startup: checks permissions and providers, authenticates, then starts the engine,
 * receivers and stored uploads.
 */
final class PointServiceController implements UpdateCallback, AuthCallback {

    private static PointServiceController instance;
    private boolean stopped;
    private ZoneEngine zoneTracker;
    private LocationTracker locationSubscriber;
    private Context context;
    private CopyOnWriteArrayList<LocationCallback> pointListeners;
    private ConnectivityReceiver connectivityReceiver;
    private boolean bleAvailable = false; //flag for BLE availability
    private CopyOnWriteArrayList<DiscoveryListener> beaconListeners;

    /**Constructor**************************************************************/

    private PointServiceController(Context context) {
        this.context = context;
        stopped = true;
        pointListeners = new CopyOnWriteArrayList<>();
        beaconListeners = new CopyOnWriteArrayList<>();
    }

    /** Return Singleton instance */
    static PointServiceController getInstance(Context context) {
        if (instance == null) {
            instance = new PointServiceController(context);
        }

        return instance;
    }

    /** Broadcast error type to client so as to enable appropriate handling */
    private void broadcastError(BDError serviceError) {
        Intent intent = new Intent("bluedot_point_service_error");
        intent.putExtra("bluedot_error", serviceError);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Stop the point service */
    private void shutdownService() {
        ServiceManager.getInstance(context).stopPointService();
    }

    /** Start location monitoring */
    private void startEngine() {
        // The stopped flag makes startEngine run only once per instance, so receivers are not
        // registered twice.
        if (stopped) {
            stopped = false;
            EvaluationEngine.getInstance(context).addListener(this);
            EvaluationEngine.getInstance(context).start();
            locationSubscriber.startNetworkLocationUpdate();
            BlueDotPointService.isStarted = true;

            //Listen for connectivity changes
            IntentFilter connectivityIntentFilter = new IntentFilter();
            connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new ConnectivityReceiver(this);
            context.registerReceiver(connectivityReceiver, connectivityIntentFilter);

            startServices();
            // Stored items go out only after the engine is running, and the tables are cleared
            // right after the tasks start, not when the sends finish.
            sendStoredCheckins();
            sendStoredDatalogs();
        }
    }

    /** Start services whose class names are stored in the preferences */
    private void startServices() {
        Set<String> serviceNames = PreferenceStore.getInstance(context).getServices();
        if (serviceNames != null) {
            for (String serviceName : serviceNames) {
                //start service
                try {
                    // Names come from preferences; a class that cannot be found is skipped without
                    // stopping the rest.
                    Class serviceClass = Class.forName(serviceName);
                    context.startService(new Intent(context, serviceClass));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Stop services whose class names are stored in the preferences */
    private void stopServices() {
        Set<String> serviceNames = PreferenceStore.getInstance(context).getServices();
        if (serviceNames != null) {
            for (String serviceName : serviceNames) {
                //stop service
                try {
                    Class serviceClass = Class.forName(serviceName);
                    context.stopService(new Intent(context, serviceClass));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Check if WiFi or WiFi scanning is on and broadcast a warning if not.
     */
    private void checkWifiState() {

        String msg = "Unable to assess WiFi state.";
        // Any failure reading WiFi state leaves the generic message, so a warning is still
        // broadcast.
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                //check if Wifi OR Wi-Fi Scanning is on
                if (wifiManager.isWifiEnabled() || wifiManager.isScanAlwaysAvailable()) {
                    msg = null;
                } else {
                    msg = "Both WiFi and ScanAlwaysAvailable are disabled.";
                }
            } else {

                //check if Wifi is on
                if (wifiManager.isWifiEnabled()) {
                    msg = null;
                } else {
                    msg = "WiFi is disabled.";
                }
            }
        } catch (Exception e) {
        }

        if (msg != null) {

            msg = msg + " It is recommended to enable WiFi or ScanAlwaysAvailable to improve location accuracy.";
            broadcastError(new LocationServiceNotEnabledError(msg, false));
        }
    }

    /** Check whether the location permissions are granted. */
    private boolean hasLocationPermission() {

        //On Marshmallow onwards location permissions are granted at runtime
        if (Build.VERSION.SDK_INT >= 23) {

            //A failing check does not block startup
            try {
                //check for runtime ACCESS_FINE_LOCATION permission
                final int accessFineLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

                //check for runtime ACCESS_COARSE_LOCATION permission
                final int accessCoarseLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

                if (accessFineLocation == PackageManager.PERMISSION_GRANTED &&
                        accessCoarseLocation == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                else {
                    return false;
                }
            } catch (NoSuchMethodError e){

                e.printStackTrace();
                return true;
            } catch (Exception e){
                e.printStackTrace();
                return true;
            }
        }
        else {
            return true;
        }
    }

    /**Functionality**************************************************************/

    @Override
    public void onSuccess() {
        // Trackers are only fetched once authentication succeeds; onResult and onUpdate use
        // locationSubscriber and rely on this having run first.
        zoneTracker = ZoneEngine.getInstance(context);
        locationSubscriber = LocationTracker.getInstance(context);
        startEngine();
    }

    @Override
    public void onFailure(BDAuthenticationError e) {

        broadcastError(e);
        //stop the service
        shutdownService();
    }

    @Override
    public void onError(BDAuthenticationError e) {
        broadcastError(e);

        //stop the service
        shutdownService();
    }

    /**
     * Signals that subscription to location services has been completed.
     *
     * @param result SubscriptionMode enum representing the location service that has been subscribed
     */
    @Override
    public void onResult(SubscriptionMode result) {
        switch (result) {
            case SUBSCRIBED_TO_GPS:
                locationSubscriber.startHighAccuracyMode();
                break;
            case SUBSCRIBED_TO_GPS_BALANCED_ACCURACY:
                locationSubscriber.startMediumAccuracyMode();
                break;
            case SUBSCRIBED_TO_BALANCED_POWER:
                locationSubscriber.startLowPowerMode();
                break;
            case SUBSCRIBED_TO_NONE:
                locationSubscriber.startNetworkLocationUpdate();
                break;
        }
    }


    @Override
    public void onUpdate(Beacon beacon) {
        /* Passes the beacon update on to the location tracker */
        if (bleAvailable) {
            locationSubscriber.addBeacon(beacon);
        }
    }

    /**
     * Add a Beacon Callback to receive beacon updates.
     */
    void addBeaconListener(DiscoveryListener beaconListener) {
        // Listeners are kept with or without BLE; beacon updates only reach them when it is present.
        beaconListeners.add(beaconListener);
    }

    /**
     * Startup function: checks permissions and location providers, then starts authentication.
     */
    void initialize() {

        //Enable crash reporting
        CrashReporter reporter = CrashReporter.getInstance(context);

        reporter.install(Thread.getDefaultUncaughtExceptionHandler());

        //Check for LocationService
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //check for Location Permissions
        if (!hasLocationPermission()) {

            broadcastError(new LocationPermissionNotGrantedError("Permissions to use location services are not granted. Please check and request " +
                    "for location services permission, before authentication."));

            shutdownService();
        }
        else {
            //check whether location service is enabled by making use of LocationManager object
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                //Authenticate
                final CredentialAuthTask credAuth = new CredentialAuthTask(context, this);
                credAuth.start();

                //Check if BLE is supported on client device
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    // Beacon updates are only passed on when this flag is set.
                    bleAvailable = true;
                } else {
                    bleAvailable = false;
                    broadcastError(new BLENotAvailableError());
                }

                checkWifiState();
            } else {
                broadcastError(new LocationServiceNotEnabledError("Location services must be enabled to provide full functionality. Please enable both GPS and network location.", true));
                //stop the service
                shutdownService();
            }
        }
    }

    /**
     * Remove a Beacon Callback from receiving beacon updates.
     */
    void removeBeaconListener(DiscoveryListener beaconListener) {
        beaconListeners.remove(beaconListener);
    }

    /**
     * Add a Point Callback for receiving location updates.
     */
    void addPointListener(LocationCallback pointListener) {
        pointListeners.add(pointListener);
    }

    /**
     * Remove Point listener.
     */
    void removePointListener(LocationCallback pointListener) {
        pointListeners.remove(pointListener);
    }

    /**
     * Send the stored timed actions, then clear them from the database.
     */
    void sendStoredCheckins() {
        ArrayList<TimedAction> actions = LocalDatabase.getInstance(context).getCheckins();
        if (actions != null && actions.size() > 0) {
            for (TimedAction action : actions) {
                ZoneSyncTask checkinSyncTask = new ZoneSyncTask(context, action);
                checkinSyncTask.start();
            }
            LocalDatabase.getInstance(context).clearCheckins();
        }
    }

    /**
     * Send the stored datalogs, then clear them from the database.
     */
    void sendStoredDatalogs() {
        ArrayList<Event> datalogs = LocalDatabase.getInstance(context).getDatalogs();
        if (datalogs != null && datalogs.size() > 0) {
            for (Event datalog : datalogs) {
                CheckinUploadThread checkinUploadThread = new CheckinUploadThread(context, datalog);
                checkinUploadThread.start();
            }
            LocalDatabase.getInstance(context).clearDatalogs();
        }
    }

    /**
     * Stop location updates and Destroy listeners.
     */
    void tearDown() {
        // The receiver is only registered once startEngine has run, so this guard covers teardown
        // before authentication.
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
        }

        if (locationSubscriber != null) {
            locationSubscriber.destroy();
        }
        if (zoneTracker != null) {
            zoneTracker.release();
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("bluedot_point_service_stopped"));

        stopServices();
        ServiceManager.serviceManagerClean();

        // Clearing the singleton lets the next getInstance start from a stopped state.
        instance = null; //Singleton
    }

    /**Getters*********************************************************************/

    CopyOnWriteArrayList<LocationCallback> getPointListeners(){
        return pointListeners;
    }

    boolean isBleAvailable(){
        return bleAvailable;
    }

    CopyOnWriteArrayList<DiscoveryListener> getBeaconListeners(){
        return beaconListeners;
    }
}
