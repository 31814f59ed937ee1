/*
 * Decides when to download location rules and which location subscription mode to report, driven
 * by location fixes. Each fix either starts a throttled rules request, when the device has moved
 * far enough from the last requested point, or reuses or recomputes the distance to the fences and
 * pushes a SubscriptionMode and nearby beacons to every registered UpdateCallback. Rule downloads
 * run as RulesRequest tasks on a shared scheduled executor, guarded by a two-minute timeout. On
 * success the itineraries are installed in ZoneEngine, the fence radius is updated and a delayed
 * re-download may be scheduled. The engine is a process-wide singleton made by getInstance and
 * torn down by destroy, and start registers it as a point listener.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import au.com.melmeren.api.protocol.message.rules.RulesResponse;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.distance.BoundingBoxDistance;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.point.RuleDownloadError;
import au.com.melmeren.engine.model.region.Itinerary;
import au.com.melmeren.engine.model.region.Region;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class EvaluationEngine implements RulesCallback, LocationCallback {

    private static final String TAG = EvaluationEngine.class.getName();

    private Context context;

    /**
     * Listeners told of each new SubscriptionMode and each nearby beacon; the copy-on-write list
     * lets notification loops iterate a snapshot while addListener runs.
     */
    private CopyOnWriteArrayList<UpdateCallback> callbacks;
    /**
     * Upper count of fences sent with each rules request, read once from PreferenceStore at
     * construction.
     */
    private final int maxFences;

    private static EvaluationEngine instance;
    /**
     * Starts true so the first fix always requests rules; it becomes false when a response has no
     * shape or a download fails, after which movement no longer starts requests.
     */
    private boolean hasFence = true; // Flag to indicate if a fence is downloaded for the app's current location
    /**
     * While this is -1 the move threshold in onLocationChanged is -0.8, so any fix counts as far
     * enough; a download replaces it with the fence circle's radius truncated to int.
     */
    private int fenceRadius = -1;
    private FencesChangeTracker fencesChangeTracker;
    private Location lastLocation = null; // location the distance to the fence was last computed for

    private final long maxLocationAge = 6 * 60 * 60 * 1000; // Six hours - in milliseconds
    /**
     * Fix at which rules were last requested for movement; it changes only in the first branch of
     * onLocationChanged and is the centre used by scheduleRecalculation and applyCircles.
     */
    private Location currentLocation = null;
    private boolean firstFix = true;

    /**
     * Set by onRulesError and cleared on success or retry; retryRulesDownload does nothing unless
     * it is true.
     */
    private boolean rulesFailed = false;
    private Location lastBeaconCheckLocation = null; // location the nearby beacons were last checked for
    /**
     * Stays -1 until first computed, and getSubscriptionForDistance maps -1 to balanced power
     * mode.
     */
    private double distanceToFence = -1;
    /**
     * Shared by the immediate request, the delayed recalculation and the timeout; RulesTimeoutTask
     * also removes queued work from it directly.
     */
    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(7);

    /**
     * Set in the constructor and cleared by the first applyRules, so the started broadcast goes
     * out once per engine instance.
     */
    private boolean startNotified = false;
    ZoneEngine fenceManager = null;

    /**
     * Handles to the pending delayed re-download and the pending timeout, kept so each can be
     * cancelled and taken out of the executor queue.
     */
    private RunnableScheduledFuture<?> scheduledRecalcTask, timeoutTask;

    /**
     * Time of the last request or scheduled recalculation; starting at 0 means the first request
     * is never throttled.
     */
    private long lastRequestTime = 0;
    private final long minRecalcInterval = 1000 * 60; // 1 minute (in milliseconds)

    /**
     * Most recent immediate request, read by RulesTimeoutTask so it can drop it from the queue if
     * it has not started.
     */
    Thread rulesRequest;
    /**
     * One timeout runnable, reused for every startTimeoutTimer call.
     */
    private Runnable rulesTimeoutTask = new RulesTimeoutTask(this);

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an Activity.
     */
    private EvaluationEngine(Context context) {
        this.context = context.getApplicationContext();
        fenceManager = ZoneEngine.getInstance(context);
        callbacks = new CopyOnWriteArrayList<>();
        maxFences = PreferenceStore.getInstance(context).getMaximumPageNumber();
        fencesChangeTracker = FencesChangeTracker.getInstance(context);
        startNotified = true;
    }

    /**
     * Builds a circle of fenceRadius around currentLocation and returns true at the first given
     * circle that intersects it, as judged by BoundingBoxDistance; an empty list gives false.
     * Needs currentLocation set, which applyCircles checks.
     */
    private boolean isInsideAnyCircle(ArrayList<Circle> circles) {
        Circle circle = new Circle(currentLocation.getLatitude(),
                currentLocation.getLongitude(), fenceRadius);
        boolean isInsideAny = false;
        for (Circle current : circles) {
            isInsideAny = new BoundingBoxDistance().intersects((Geometry) current, (Geometry) circle);
            if (isInsideAny)
                break;
        }
        return isInsideAny;
    }

    /**
     * Turns a fix into a circle whose radius is its reported accuracy and asks ZoneEngine for the
     * distance at the fix's time; the parameter shadows the field of the same name.
     */
    private double getDistanceFromFence(Location lastLocation) {
        Circle location = new Circle(lastLocation.getLatitude(),
                lastLocation.getLongitude(), lastLocation.getAccuracy());
        return ZoneEngine.getInstance(context).computeDistance(location, lastLocation.getTime());
    }

    /**
     * Example mappings: 450 gives GPS balanced accuracy, 700 or the unknown value -1 give balanced
     * power, 300 or 120 give GPS, and any other negative such as -5 falls through to none.
     */
    private SubscriptionMode getSubscriptionForDistance(double distance) {
        SubscriptionMode result = SubscriptionMode.SUBSCRIBED_TO_NONE;

        if (distance > 300 && distance <= 600) {
            result = SubscriptionMode.SUBSCRIBED_TO_GPS_BALANCED_ACCURACY;
        } else if (distance == -1 || distance > 600) {
            result = SubscriptionMode.SUBSCRIBED_TO_BALANCED_POWER;
        } else if (distance >= 0 && distance <= 300) {
            result = SubscriptionMode.SUBSCRIBED_TO_GPS;
        }

        return result;
    }

    /**
     * handles the beacons nearby
     *
     * @param location location object
     **/
    private void notifyBeaconsNearby(Location location) {
        // Does nothing without BLE; otherwise each beacon ZoneEngine finds goes to each listener,
        // so 2 beacons and 3 listeners make 6 onUpdate calls. A null or empty set sends nothing.
        if (PointServiceController.getInstance(context).isBleAvailable()) {
            HashSet<Beacon> beacons = ZoneEngine.getInstance(context).findBeaconsNear(location);
            if (beacons != null && beacons.size() > 0) {
                for (Beacon beacon : beacons)
                    for (UpdateCallback callback : callbacks) {
                        SessionLogger.log("PE calculateDistanceToBeacons() adding " + beacon.getMacAddress(),
                                "sdk", context, true, true);
                        callback.onUpdate(beacon);
                    }
            }
        }
    }

    /**
     * Lazily creates the single engine; later calls ignore their context until destroy clears the
     * instance.
     */
    protected static EvaluationEngine getInstance(Context context) {
        if (instance == null)
            instance = new EvaluationEngine(context);

        return instance;
    }

    private void scheduleRecalculation(long delay) {
        // A zero or negative delay schedules nothing and leaves lastRequestTime alone.
        if (delay > 0) {
            // Stamping the time also holds back movement-driven requests for the next minute
            // through requestRulesForLocation.
            lastRequestTime = new Date().getTime();
            // Only one delayed re-download is kept; it is built from currentLocation at scheduling
            // time, with radius -1 so the radius is left out of the body.
            if (scheduledRecalcTask == null) {
                scheduledRecalcTask = (RunnableScheduledFuture<?>)
                        executor.schedule(new RulesRequest(context,
                                this,
                                new Point(currentLocation.getLatitude(), currentLocation.getLongitude()),
                                -1, maxFences), delay,
                                TimeUnit.MILLISECONDS);
            } else {
                // cancel alone leaves the task queued until its delay ends; remove takes it out
                // now, using the returned future because that is the queued object.
                scheduledRecalcTask.cancel(true);
                executor.remove(scheduledRecalcTask);
                scheduledRecalcTask = (RunnableScheduledFuture<?>)
                        executor.schedule(new RulesRequest(context,
                                this,
                                new Point(currentLocation.getLatitude(), currentLocation.getLongitude()),
                                -1, maxFences), delay, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Sent as a local broadcast, so only receivers registered with LocalBroadcastManager in this
     * process get it.
     */
    private void broadcastError(BDError error) {
        Intent message = new Intent("bluedot_point_service_error");
        message.putExtra("bluedot_error", error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(message);
    }

    /**
     * Installs a downloaded itinerary set in ZoneEngine between setListening(true) and
     * setListening(false), then restarts location tracking for the current mode.
     */
    private void applyRules(Set<Itinerary> rules) {
        fenceManager.setListening(true);
        fenceManager.setRuleSet(rules);
        LocationTracker.getInstance(context).restartForMode();
        // Only the first successful download after construction sends the started broadcast.
        if (startNotified)  {
            startNotified = false;
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("bluedot_point_service_started_successful"));
        }

        // Needs a prior fix, since lastLocation is set only by the first branch of
        // onLocationChanged.
        distanceToFence = getDistanceFromFence(lastLocation);
        // BLE scanning is bound only when the new rules contain beacons.
        if (fenceManager.hasBeacons())
            LocationTracker.getInstance(context).bindBleService(context);
        notifyBeaconsNearby(lastBeaconCheckLocation);
        fenceManager.setListening(false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // With a known fence, a fix at least 80% of the radius from the last requested point
        // starts a new request, e.g. radius 1000 needs 800 metres; the first fix takes this branch
        // because currentLocation is null.
        if (hasFence && (currentLocation == null ||
                currentLocation.distanceTo(location) >= fenceRadius * 0.8)) {
            currentLocation = location;
            // Throttled to once a minute, so a qualifying fix may send nothing while the location
            // fields below still move to it.
            requestRulesForLocation(location);
            lastLocation = location;
            lastBeaconCheckLocation = location;
            SessionLogger.log("PE First location got: " + lastLocation.getProvider()
                    + " La: " + lastLocation.getLatitude() + " lo: " + lastLocation.getLongitude(), "sdk", context, true, true);
        } else {
            // Otherwise the fence distance is reused or recomputed and a subscription mode is
            // pushed to every listener.
            SubscriptionMode newMode = SubscriptionMode.SUBSCRIBED_TO_NONE;
            boolean allowNetworkUpdate = false, tooFarFromGPS = false;
            String logMessage = "";

            boolean checkoutRequired = CheckoutManager.getInstance(context)
                    .shouldCheckOut(location);
            boolean fenceExpired = fencesChangeTracker.isExpired(location.getTime());
            // A network-provider fix, either the new one or the last computed one, forces a
            // distance recompute.
            if (lastLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER) || location
                    .getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                allowNetworkUpdate = true;
            }

            // A non-network fix 300 metres or more from the last computed point also forces one.
            if (!location.getProvider().equals(LocationManager.NETWORK_PROVIDER) &&
                    lastLocation.distanceTo(location) >= 300)
                tooFarFromGPS = true;

            if (fenceExpired || allowNetworkUpdate || tooFarFromGPS) {
                logMessage = "iFSCE=" + fenceExpired + " aNU=" + allowNetworkUpdate + " mAFF="
                        + tooFarFromGPS + " ";
                // lastLocation moves only when the distance is recomputed, so the 300-metre test
                // measures from the last computation.
                lastLocation = location;
                distanceToFence = getDistanceFromFence(location);
                logMessage += "d=" + String.format("%.2f", distanceToFence) + " ";
            } else {
                logMessage += "no d recalc ";
            }

            // A pending checkout overrides the distance and keeps the device on GPS.
            if (checkoutRequired) {
                logMessage += "iGRFCF=" + checkoutRequired;
                newMode = SubscriptionMode.SUBSCRIBED_TO_GPS;
            } else {
                newMode = getSubscriptionForDistance(distanceToFence);
            }


            SessionLogger.log("PE oLC(): " + logMessage, "sdk", context, true, true);

            for (UpdateCallback callback : callbacks) {
                callback.onResult(newMode);
            }

            // Beacons are rechecked on the same triggers, except that a non-network fix need only
            // move 25 metres from the last beacon check.
            if (ZoneEngine.getInstance(context).hasBeacons()) {
                // Get distance between current location and last reported location
                double distanceFromLastSentLocation = lastBeaconCheckLocation.distanceTo(location);
                boolean tooFarFromLastGPSOrGP = !location.getProvider().equals(LocationManager.NETWORK_PROVIDER)
                        && distanceFromLastSentLocation >= 25;
                SessionLogger.log("PE oLC(): iFSCE=" + fenceExpired + " aNU=" + allowNetworkUpdate + " tFEOG="
                        + tooFarFromLastGPSOrGP + "(d=" + distanceFromLastSentLocation + ")", "sdk", context, true, true);
                if (fenceExpired || allowNetworkUpdate || tooFarFromLastGPSOrGP) {
                    lastBeaconCheckLocation = location;
                    notifyBeaconsNearby(location);
                }
            }
        }
    }

    void start() {
        String providerName = LocationManager.PASSIVE_PROVIDER;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = manager.getLastKnownLocation(providerName);

        // Only a cached passive fix younger than six hours (21,600,000 ms) is replayed: a
        // 5-hour-old fix is used and a 7-hour-old one ignored; with no cached fix nothing is
        // replayed.
        if (lastLocation != null) {
            long currentTime = new Date().getTime();
            if (currentTime - lastLocation.getTime() < maxLocationAge) {
                // location is not older than 6h. apply it
                onLocationChanged(lastLocation);
            }
        }

        // Registration comes after the replay, so the cached fix is handled before any live one.
        PointServiceController.getInstance(context).addPointListener(this);
    }

    private void requestRulesForLocation(Location location) {
        long currentTime = new Date().getTime();
        // Runs only when over 60,000 ms have passed since the last request or scheduled
        // recalculation; otherwise the call is dropped.
        if (currentTime - lastRequestTime > minRecalcInterval) {
            lastRequestTime = currentTime;
            // Tracking stops during the download; applyRules or onRulesError restart it for the
            // current mode.
            LocationTracker.getInstance(context).stopLocationTracking();

            // The immediate request replaces any pending delayed re-download.
            cancelScheduledTask();

            Point locationPT = new Point(location.getLatitude(), location.getLongitude());
            // Radius -1 leaves the radius out of the body, and maxFences becomes the max-fence
            // count.
            rulesRequest = new RulesRequest(context, this, locationPT, -1, maxFences);

            // The timeout is armed before the request is queued, so a fast response cannot come
            // before timeoutTask is set and leave a stale timer running.
            startTimeoutTimer();
            executor.schedule(rulesRequest, 0, TimeUnit.MILLISECONDS);
        }
    }

    // Rules callback
    @Override
    public void onRulesDownloaded(RulesResponse response) {
        // Stopped first so the timeout cannot report an error for a request that succeeded.
        cancelTimeoutTimer();
        rulesFailed = false;

        Region region = response.getRegion();
        if (region.getPeriod() != null &&
                region.getPeriod().getEnd() != null) {
            // recalculation period in seconds
            double seconds = (Double) region.getPeriod().getEnd();
            // A period end of e.g. 3600 seconds schedules a re-download in 3,600,000 ms; zero or
            // negative values schedule nothing.
            long delay = 0;
            if (seconds > 0) delay = (long) (seconds * 1000);
            if (delay > 0) scheduleRecalculation(delay);
        }
        // No shape means no fence, so movement stops starting requests and only applyCircles can
        // ask again.
        if (region.getShape() == null) {
            hasFence = false;
        } else {
            hasFence = true;
            // The shape is read as a Circle and its radius truncated, e.g. 1500.7 becomes 1500.
            fenceRadius = (int) ((Circle) region.getShape()).getRadius();
        }

        applyRules(region.getItineraries());
    }

    @Override
    public void onRulesError(String description) {
        // Reached from RulesRequest failures and from RulesTimeoutTask; clearing hasFence stops
        // movement-driven requests, and rulesFailed lets retryRulesDownload try again.
        cancelTimeoutTimer();
        rulesFailed = true;
        hasFence = false;
        broadcastError(new RuleDownloadError(description));
        LocationTracker.getInstance(context).restartForMode();
    }

    protected void addListener(UpdateCallback callback) {
        // Duplicates are not filtered, so a callback added twice is notified twice.
        callbacks.add(callback);
    }

    /**
     * Parses the circles from the given data and requests the rules again if the current
     * location lies within one of them, or if no fence is known.
     *
     * @param circles map of positional parameters
     */
    void applyCircles(Map<String, String> circles) {
        // A null result, from no usable circles or another identifier, requests nothing.
        ArrayList<Circle> theCircles = parseCircles(circles);
        // Before the first fix there is no place to ask rules for; the first fix asks for them.
        if (theCircles != null && theCircles.size() > 0 && currentLocation != null) {
            // With a fence known, only circles overlapping a fenceRadius circle around the current
            // position lead to a request, which still obeys the one-minute limit.
            if (hasFence) {
                if (isInsideAnyCircle(theCircles))
                    requestRulesForLocation(currentLocation);
            } else {
                requestRulesForLocation(currentLocation);
            }
        }
    }

    /**
     * Reads the incoming message data and extracts the circles (mean latitude, mean longitude & radius)
     * from it
     *
     * @param circleSet message data
     * @return list of the circles found, or null if there are none
     */
    private ArrayList<Circle> parseCircles(Map<String, String> circleSet) {
        ArrayList<Circle> circles = null;
        // Circles are read only when the identifier entry equals one fixed value; any other
        // message yields null.
        boolean bulkFence = circleSet.containsKey("identifier") && circleSet.get("identifier").equals("io.bluedot");
        if (bulkFence) {
            // Indexes 0 to 9 are tried, and one counts only when all three values parse; a missing
            // key makes parseDouble throw, so meanLat0, meanLon0, radius0 present with meanLat1
            // missing give one circle.
            for (int x = 0; x < 10; x++) {
                boolean added = false;
                double lat = 0, lon = 0, rad = 0;
                try {
                    lat = Double.parseDouble(circleSet.get("meanLat" + x));
                    lon = Double.parseDouble(circleSet.get("meanLon" + x));
                    rad = Double.parseDouble(circleSet.get("radius" + x));
                    added = true;
                } catch (Exception ignored) {
                }
                if (added) {
                    Circle circle = new Circle(lat, lon, rad);
                    // The list is created lazily, which is why finding none returns null rather
                    // than an empty list.
                    if (circles == null)
                        circles = new ArrayList<>();

                    circles.add(circle);
                }
            }
        }

        return circles;
    }

    protected void destroy() {
        PointServiceController.getInstance(context).removePointListener(this);
        cancelScheduledTask();
        // The pool ends with the engine, pending timeout included; the next engine has its own.
        executor.shutdownNow();
        // Clearing the singleton makes the next getInstance build a fresh engine, since this pool
        // can no longer schedule.
        instance = null;
    }

    private void cancelScheduledTask() {
        // The field is not cleared, and cancelling an already cancelled future again does nothing.
        if (scheduledRecalcTask != null) {
            scheduledRecalcTask.cancel(true);
            executor.remove(scheduledRecalcTask);
        }
    }

    void retryRulesDownload()
    {
        // Only a failed download is retried, and it uses lastLocation, the last fix the distance
        // was computed for.
        if(rulesFailed)
        {
            rulesFailed = false;
            // A retry is not held back by the once-a-minute limit, or it would be dropped.
            lastRequestTime = 0;
            requestRulesForLocation(lastLocation);
        }
    }

    void startTimeoutTimer() {
        cancelTimeoutTimer();
        // The earlier timer is cancelled first, so one timeout of 120,000 ms is pending at a time.
        timeoutTask = (RunnableScheduledFuture<?>) executor.schedule(rulesTimeoutTask, 2 * 60 * 1000, TimeUnit.MILLISECONDS);
    }

    void cancelTimeoutTimer() {
        if(timeoutTask != null) {
            // cancel(true) also interrupts the timeout if it is already running.
            timeoutTask.cancel(true);
            executor.remove(timeoutTask);
        }
    }
}
