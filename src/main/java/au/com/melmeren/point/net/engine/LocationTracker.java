/*
 * Singleton that drives location and beacon tracking for the engine. It subscribes to platform
 * location updates in one of four subscription modes, or to a simulated locator when test
 * simulation is on, and passes each fix and beacon event to the controller's listeners. Motion
 * gates tracking: a repeating no-motion check stops updates and pauses beacon discovery after 30
 * quiet seconds, then arms the motion detector, whose callback resumes the saved mode. The
 * subscription mode survives stops, and restartForMode reads it. destroy shuts the scheduler down
 * and clears the singleton, so the next getInstance builds a fresh tracker.
 */
package au.com.melmeren.point.net.engine;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.beacon.BeaconProximity;
import au.com.melmeren.point.beacon.BlueDotBLEService;
import au.com.melmeren.point.beacon.DiscoveryListener;
import au.com.melmeren.point.net.engine.a.LocationEngine;
import au.com.melmeren.point.net.engine.a.SessionPlayerLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class LocationTracker implements LocationListener, DiscoveryListener, MotionListener {

    private static final String TAG = LocationTracker.class.getSimpleName();
    private static LocationTracker instance = null;

    /**
     * Package-visible so the battery receiver and the no-motion task can log through it.
     */
    Context context;

    private LocationManager locationManager;
    private BroadcastReceiver batteryReceiver;

    private MotionDetector motionDetector;
    private boolean motionMonitoring;

    private ServiceConnection serviceConnection;
    /**
     * Set and cleared by BleServiceConnection. It is null until the bind completes and again after
     * the service disconnects.
     */
    BlueDotBLEService bleService;

    /**
     * Beacons queued while bleService is null. BleServiceConnection flushes the list and nulls it
     * on connect.
     */
    ArrayList<Beacon> pendingBeacons;
    /**
     * Used instead of locationManager when test location simulation is on; the constructor sets
     * only one of the two.
     */
    private LocationEngine fallbackLocator;

    /**
     * Non-null only when a recorded session is being replayed, in which case onLocationChanged
     * swaps each fix for the replayed one.
     */
    private SessionPlayerLocation sessionPlayerLocation = null;

    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(7);
    private RunnableScheduledFuture<?> pendingTask;
    private RunnableScheduledFuture<?> noMotionTask;

    /**
     * True while updates are requested under the current mode. onMotionDetected restarts updates
     * only when it is false.
     */
    private boolean tracking;
    private long lastLocationTime;
    /**
     * Holds the last fix time when high-accuracy mode starts, and -1 in other modes and after
     * stopping.
     */
    private long gpsFixTime;

    private long startTime;
    /**
     * Starts at -1, so the first no-motion check always finds more than 30 seconds elapsed unless
     * motion was detected since.
     */
    long lastMotionTime = -1;
    private SubscriptionState subscriptionState;

    private StatusCallback statusCallback;

    private boolean paused = false;


    private LocationTracker(Context context) {
        this.context = context;

        this.batteryReceiver = new BatteryReceiver(this);
        this.serviceConnection = new BleServiceConnection(this);

        if (!PreferenceStore.getInstance(context).isTestLocationSimulate()) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } else {
            fallbackLocator = new LocationEngine(context, this);
            fallbackLocator.setHost(PreferenceStore.getInstance(context).getTestLocationServerIp());
        }

        // Replay needs both the session logger engine and a session file. startTime marks the zero
        // point the replay is indexed from.
        if(SessionLogger.isEngineAvailable() && SessionPlayerLocation.sessionFileExists()) {
            startTime = System.currentTimeMillis();
            sessionPlayerLocation = new SessionPlayerLocation();
        }

        subscriptionState = new SubscriptionState();
        subscriptionState.setMode(SubscriptionMode.SUBSCRIBED_TO_NONE);
        motionDetector = MotionDetector.getInstance(context);
        // The battery receiver stays registered until destroy unregisters it.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Scans every running service and reports whether any has this class's name.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * The first caller's context is kept until destroy clears the instance.
     */
    protected static LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }

    private long elapsedSinceStart() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Cancels the pending task, if any, and removes it from the scheduler's queue.
     */
    private void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            scheduler.remove(pendingTask);
        }
    }

    /**
     * Does nothing while already monitoring. The detector stays off on devices without an
     * accelerometer.
     */
    final void startMotionMonitoring() {
        if (motionDetector.isEnabled() && !motionMonitoring && motionDetector != null) {
            motionDetector.start(this);
            motionMonitoring = true;
        }
    }

    /**
     * Runs the no-motion check every 30 seconds, the first after 30. Any earlier schedule is
     * cancelled first, so only one check repeats.
     */
    private void scheduleNoMotionCheck() {
        if (noMotionTask == null) {
            noMotionTask = (RunnableScheduledFuture<?>) scheduler.scheduleAtFixedRate(new NoMotionCheckTask(this), 30000L, 30000L, TimeUnit.MILLISECONDS);
        } else {
            noMotionTask.cancel(true);
            scheduler.remove(noMotionTask);
            noMotionTask = (RunnableScheduledFuture<?>) scheduler.scheduleAtFixedRate(new NoMotionCheckTask(this), 30000L, 30000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Clears the flag even when the detector is null, so startMotionMonitoring can arm it again
     * later.
     */
    private void stopMotionMonitoring() {
        if (motionDetector != null) {
            motionDetector.stop();
        }
        motionMonitoring = false;
    }

    private void cancelNoMotionCheck() {
        if (noMotionTask != null) {
            noMotionTask.cancel(true);
            scheduler.remove(noMotionTask);
        }
    }

    /**
     * Monitoring stops on the first motion, so further readings above the threshold do not
     * retrigger; the next no-motion check re-arms it. If tracking had been stopped, the saved mode
     * resumes, with beacon discovery when BLE is available.
     */
    @Override
    public void onMotionDetected() {
        SessionLogger.log("PS onMotionDetected()", "sdk", context, true, true);
        stopMotionMonitoring();
        lastMotionTime = System.currentTimeMillis();
        if (!tracking) {
            restartForMode();
            if (PointServiceController.getInstance(context).isBleAvailable()) {
                resumeBleDiscovery();
            }
        }
    }

    /**
     * Binds only on API 18 or higher, where the platform BLE APIs exist, and only when the beacon
     * service isn't already running. BIND_AUTO_CREATE creates the service if needed.
     */
    void bindBleService(Context context) {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
               if (!isServiceRunning(BlueDotBLEService.class)) {
                   this.context.bindService(new Intent(this.context, BlueDotBLEService.class), serviceConnection, Context.BIND_AUTO_CREATE);
               }
           }
    }

    /**
     * Before the service is bound, beacons wait in pendingBeacons and the status callback is not
     * told about them.
     */
    void addBeacon(Beacon beacon) {
        if (bleService != null) {
            bleService.addBeacon(beacon);
            if (statusCallback != null) {
                statusCallback.onStart();
            }
        } else {
            if (pendingBeacons == null) {
                pendingBeacons = new ArrayList<>();
            }
            pendingBeacons.add(beacon);
        }
    }

    /**
     * Iterates the controller's copy-on-write listener list, so listeners can change during
     * delivery without breaking the loop.
     */
    @Override
    public void onBeaconsFound(Collection<BeaconProximity> beaconsSeen, Location location) {
        CopyOnWriteArrayList<DiscoveryListener> bdListenerList = PointServiceController.getInstance(context).getBeaconListeners();
        Location lastKnownLocation = location;
        if (lastKnownLocation == null && locationManager != null) {
            // locationManager is null in simulation mode, where no last known fix is looked up.
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        // Without any location, found beacons are dropped rather than reported; onBeaconsLost
        // instead reports them even with a null location.
        if (lastKnownLocation != null) {
            for (DiscoveryListener listener : bdListenerList) {
                listener.onBeaconsFound(beaconsSeen, lastKnownLocation);
            }
        }
    }

    protected void destroy() {
        stopLocationTracking();
        if (PointServiceController.getInstance(context).isBleAvailable()) {
            pauseBleDiscovery();
            // unbindService throws if this connection was never bound, so the failure is only
            // printed.
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.unregisterReceiver(batteryReceiver);
        // A shut-down executor accepts no new tasks, so the instance is cleared next and
        // getInstance builds a fresh tracker.
        scheduler.shutdownNow();
        instance = null;
    }

    @Override
    public void onBeaconsLost(Collection<BeaconProximity> beaconsLost, Location location) {
        CopyOnWriteArrayList<DiscoveryListener> bdListenerList = PointServiceController.getInstance(context).getBeaconListeners();
        Location lastKnownLocation = location;
        if (lastKnownLocation == null && locationManager != null) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        for (DiscoveryListener listener : bdListenerList) {
            listener.onBeaconsLost(beaconsLost, lastKnownLocation);
        }
    }

    /**
     * Removes both platform and simulated updates and cancels the motion and no-motion tasks.
     * subscriptionState is left unchanged, so restartForMode can resume the same mode.
     */
    void stopLocationTracking() {
        SessionLogger.log("PS stopLocationTracking()", "sdk", context, true, true);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (fallbackLocator != null) {
            fallbackLocator.stop();
        }
        gpsFixTime = -1L;
        tracking = false;
        stopMotionMonitoring();
        cancelNoMotionCheck();
        cancelPendingTask();
    }

    void startHighAccuracyMode() {
        SessionLogger.log("SDK_Mode_High", "sdk", context, true, true);
        // When already in this mode nothing is re-requested. Otherwise every current request is
        // removed before the new ones are made.
        if (!this.subscriptionState.isMode(SubscriptionMode.SUBSCRIBED_TO_GPS)) {
            stopLocationTracking();

            if (locationManager != null) {
                Criteria locationCriteria = new Criteria();
                locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                // Fine-accuracy criteria let the platform pick the provider, with an update every
                // second and no minimum distance.
                locationManager.requestLocationUpdates(1000L, 0.0f, locationCriteria, this, context.getMainLooper());

            } else if (fallbackLocator != null) {
                fallbackLocator.start(LocationManager.GPS_PROVIDER);

            }
            subscriptionState.setMode(SubscriptionMode.SUBSCRIBED_TO_GPS);
            gpsFixTime = lastLocationTime;
            tracking = true;
            scheduleNoMotionCheck();
            startMotionMonitoring();

        }
    }

    void startMediumAccuracyMode() {
        SessionLogger.log("SDK_Mode_Medium", "sdk", context, true, true);
        if (!this.subscriptionState.isMode(SubscriptionMode.SUBSCRIBED_TO_GPS_BALANCED_ACCURACY)) {
            stopLocationTracking();

            if (locationManager != null) {
                // Network updates come every second, plus GPS with a 30-second minimum interval
                // and a 50-metre minimum distance.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0f, this, context.getMainLooper());
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 50.0f, this, context.getMainLooper());

            } else if (fallbackLocator != null) {
                fallbackLocator.start(LocationManager.NETWORK_PROVIDER);

            }
            subscriptionState.setMode(SubscriptionMode.SUBSCRIBED_TO_GPS_BALANCED_ACCURACY);
            gpsFixTime = -1L;
            tracking = true;
            scheduleNoMotionCheck();
            startMotionMonitoring();

        }
    }

    void startLowPowerMode() {
        SessionLogger.log("SDK_Mode_Low", "sdk", context, true, true);
        if (!this.subscriptionState.isMode(SubscriptionMode.SUBSCRIBED_TO_BALANCED_POWER)) {
            stopLocationTracking();

            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0f, this, context.getMainLooper());

            } else if (fallbackLocator != null) {
                fallbackLocator.start(LocationManager.NETWORK_PROVIDER);

            }
            subscriptionState.setMode(SubscriptionMode.SUBSCRIBED_TO_BALANCED_POWER);
            gpsFixTime = -1L;
            scheduleNoMotionCheck();
            startMotionMonitoring();

        }
    }

    /**
     * Requests a single network fix and leaves subscriptionState as it was, so a later
     * restartForMode still resumes the previous mode.
     */
    void startNetworkLocationUpdate() {
        SessionLogger.log("PS startNetworkLocationUpdate()", "sdk", context, true, true);
        stopLocationTracking();
        if (locationManager != null) {
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, context.getMainLooper());

        } else if (fallbackLocator != null) {
            fallbackLocator.start(LocationManager.NETWORK_PROVIDER);

        }
        gpsFixTime = -1L;
    }


    /**
     * Unlike the start methods, it neither checks the current mode nor removes existing updates
     * first. onMotionDetected calls it only when tracking is false.
     */
    void restartForMode() {
        switch (this.subscriptionState.getMode()) {
            case SUBSCRIBED_TO_GPS_BALANCED_ACCURACY:
                SessionLogger.log("SDK_Mode_Medium", "sdk", context, true, true);
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0f, this, context.getMainLooper());
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 50.0f, this, context.getMainLooper());

                } else if (fallbackLocator != null) {
                    fallbackLocator.start(LocationManager.NETWORK_PROVIDER);

                }
                gpsFixTime = -1L;
                tracking = true;
                scheduleNoMotionCheck();
                startMotionMonitoring();
                break;
            case SUBSCRIBED_TO_BALANCED_POWER:
                SessionLogger.log("SDK_Mode_Low", "sdk", context, true, true);
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0f, this, context.getMainLooper());

                } else if (fallbackLocator != null) {
                    fallbackLocator.start(LocationManager.NETWORK_PROVIDER);

                }
                gpsFixTime = -1L;
                tracking = true;
                scheduleNoMotionCheck();
                startMotionMonitoring();
                break;
            case SUBSCRIBED_TO_GPS:
                SessionLogger.log("SDK_Mode_High", "sdk", context, true, true);
                if (locationManager != null) {
                    Criteria locationCriteria = new Criteria();
                    locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                    locationManager.requestLocationUpdates(1000L, 0.0f, locationCriteria, this, context.getMainLooper());

                } else if (fallbackLocator != null) {
                    fallbackLocator.start(LocationManager.GPS_PROVIDER);

                }
                gpsFixTime = lastLocationTime;
                tracking = true;
                scheduleNoMotionCheck();
                startMotionMonitoring();
                break;
            // With no mode chosen yet, network updates start but neither the no-motion check nor
            // motion monitoring is armed.
            case SUBSCRIBED_TO_NONE:
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0f, this, context.getMainLooper());

                } else if (fallbackLocator != null) {
                    fallbackLocator.start(LocationManager.NETWORK_PROVIDER);

                }
                tracking = true;
                break;
        }
    }

    /**
     * Pause and resume both do nothing until the beacon service is bound. The status callback
     * hears of each change.
     */
    void pauseBleDiscovery() {
        if (bleService != null) {
            bleService.stopDiscovery();
            if (statusCallback != null) {
                statusCallback.onStop();
            }
        }
    }

    void resumeBleDiscovery() {
        if (bleService != null) {
            bleService.resumeDiscovery();
            if (statusCallback != null) {
                statusCallback.onStart();
            }
        }
    }

    public long getGpsFixTime() {
        return gpsFixTime;
    }

    @Override
    public void onLocationChanged(Location loc) {
        if(sessionPlayerLocation != null) {
            // The platform fix is replaced by the replayed fix at the same elapsed time since
            // construction; a null result skips the update.
            loc = (Location) sessionPlayerLocation.getLocation(elapsedSinceStart());  // Replace location with the replayed session location
        }

        if(loc != null) {
            // Logs latitude and longitude to six decimals and accuracy to two, stamped with the
            // fix time rather than the clock.
            SessionLogger.writeLog("SDK_Location_Update, " + String.format("%.6f, %.6f, %.2f, ", loc.getLatitude(), loc.getLongitude(), loc.getAccuracy()) + loc.getProvider(), loc.getTime(), "sdk", context, true, true);

            lastLocationTime = loc.getTime();

            CopyOnWriteArrayList<LocationCallback> bdListenerList = PointServiceController.getInstance(context).getPointListeners();
            // The check-in builder and the velocity tracker get the fix before any point listener
            // does.
            CheckinBuilder.getInstance(context).updateLocation(loc);
            VelocityTracker.getInstance().updateLocation(loc);
            for (LocationCallback bdLocationListener : bdListenerList) {
                bdLocationListener.onLocationChanged(loc);
            }
        }
    }

    /**
     * Provider status changes are ignored; only fixes are acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
