/*
 * Keeps the places the device is checked into, split into fence records and beacon records, and
 * decides when each one has been left. Records are reloaded from the local database cache when the
 * instance is built, added and saved through addCheckoutFence and addCheckoutBeacon, and re-linked
 * to the current itineraries by recordCheckIns, which drops any record that ends up not ready.
 * Fence departures come from verifyCheckOut, which tests accurate fixes against every fence;
 * beacon departures come from onBeaconsLost. A notified departure sends a CheckOutAction through
 * ZoneSyncTask, deletes the cached row and tells the application listeners the stay in minutes,
 * and the departed itineraries go back to the caller.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import au.com.melmeren.application.model.action.ParametersAction;
import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.application.model.action.timed.CheckOutAction;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.beacon.BeaconProximity;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.application.model.trigger.rule.BeaconTrigger;
import au.com.melmeren.application.model.trigger.rule.FenceTrigger;
import au.com.melmeren.distance.BoundingBoxDistance;
import au.com.melmeren.distance.ShapeDistance;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.point.ApplicationNotificationListener;
import au.com.melmeren.rule.SpatialCriterion;
import au.com.melmeren.engine.model.region.Itinerary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One instance holds all check-out state: the two record lists, the per-criterion miss counts, the
 * GPS pacing counter and time, and the last fix used for fence notifications.
 */
final class CheckoutManager {
    private static final String LOG_TAG = CheckoutManager.class.getSimpleName();

    private static CheckoutManager instance = null;

    /**
     * Number of fixes in a row outside a fence needed before the distance test runs; a fix that
     * intersects the fence, or a failed distance test, sets the count back to zero.
     */
    private final int checkoutAttemptThreshold = 5;
    /**
     * Floor in metres for the check-out distance; with an accuracy radius of 10 m, 10 * 4 = 40 is
     * raised to 50.
     */
    private final double minCheckoutDistance = 50.0;
    /**
     * Scales the fix accuracy radius into the check-out distance; a 20 m radius gives 80 m, which
     * is above the 50 m floor.
     */
    private final double radiusMultiplier = 4.0;
    /**
     * Compared with the stay in whole minutes (1440) in checkLastKnownLocation; a stay of that
     * length or longer gets no check-out from the last known fix.
     */
    private final double maxCheckoutMinutes = 24 * 60;
    /**
     * Fence records still checked into; checkFencesForCheckout and recordCheckIns remove entries
     * through iterators while walking it.
     */
    private ArrayList<CheckoutRecord> checkOutFences = null;
    /**
     * Beacon records still checked into, filled from cache entries with a non-empty getRegion
     * value or by addCheckoutBeacon.
     */
    private ArrayList<CheckoutRecord> checkOutBeacons = null;

    /**
     * Serialises the LocalDatabase calls this class makes on the check-in cache.
     */
    private Object lock = new Object();
    private Context context;

    /**
     * Counts GPS fixes with accuracy of 20 m or better; a network fix resets it, and so does the
     * fifth counted fix.
     */
    private int gpsCheckoutCounter = 0;
    /**
     * Miss count per fence criterion; an entry is removed when its fence is checked out and set to
     * zero otherwise.
     */
    private Map<SpatialCriterion, Integer> fenceAttemptCounts = null;
    /**
     * Fix time in milliseconds that shouldCheckOut measures its 60 s gap from; starting at 0 lets
     * the first fix pass the gap test.
     */
    private long lastGpsCheckoutTime = 0;

    /**
     * Fix passed to the last verifyCheckOut call; checkFencesForCheckout takes the departure time
     * and stay length it reports from here.
     */
    private Location lastLocation = null;

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private CheckoutManager(Context context) {
        fenceAttemptCounts = new ConcurrentHashMap<SpatialCriterion, Integer>();
        this.context = context;
        // Loads the cached check-ins at once, so records saved by an earlier instance are back in
        // the lists before any fix arrives.
        initCheckoutRecords();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static CheckoutManager getInstance(Context context) {
        // Built once; the context passed on later calls is ignored until release sets instance
        // back to null.
        if (instance == null) {
            instance = new CheckoutManager(context);
        }
        return instance;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private synchronized ArrayList<Itinerary> checkFencesForCheckout(Circle circle, long timestamp, String provider, boolean notify) {
        ArrayList<Itinerary> itineraries = null;

        if (checkOutFences != null) {
            Iterator<CheckoutRecord> iterator = checkOutFences.iterator();
            while (iterator.hasNext()) {
                CheckoutRecord record = iterator.next();
                if (record.isReady()) {
                    Collection<SpatialCriterion> spatialCriteria = record.getListeners();
                    // Only the first listener and first spatial object of a record are tested; the
                    // FenceTrigger casts in the log lines rely on fence records holding fence
                    // criteria, as recordCheckIns attaches them.
                    SpatialCriterion locationListener = spatialCriteria.iterator().next();
                    Geometry geometry = record.getSpatialObjects().iterator().next().getGeometry();

                    ShapeDistance<?> sd = new BoundingBoxDistance();
                    boolean result = sd.intersects(geometry, circle);

                    SessionLogger.log("COE is Intersecting: " + (((FenceTrigger) locationListener).getFence().getName() + " => " + result), "checkout", context, true, true);
                    if (!result) {
                        int attemptCount = 0;
                        // A criterion with no entry yet starts from zero, so its first miss
                        // records 1.
                        if (fenceAttemptCounts.containsKey(locationListener)) {
                            attemptCount = fenceAttemptCounts.get(locationListener);
                        }
                        attemptCount = attemptCount + 1;
                        fenceAttemptCounts.put(locationListener, attemptCount);

                        SessionLogger.log("COE Fence attempt count: " + String.valueOf(fenceAttemptCounts.get(locationListener)), "checkout", context, true, true);
                        // Counts 1 to 4 only log and wait; the fifth miss in a row is the first to
                        // reach the distance test.
                        if (attemptCount >= checkoutAttemptThreshold) {
                            boolean checkOut = true;

                            double distance = sd.distance(circle, geometry);
                            // Example: an accuracy of 15 m gives 15 * 4 = 60 m, above the 50 m
                            // floor, so the fix must be at least 60 m from the fence; 10 m gives
                            // 40 m, raised to 50 m.
                            double minDistanceForCheckout = circle.getRadius() * radiusMultiplier;
                            minDistanceForCheckout = minDistanceForCheckout > minCheckoutDistance ? minDistanceForCheckout : minCheckoutDistance;

                            SessionLogger.log("COE minDistanceForCheckout: " + minDistanceForCheckout, "checkout", context, true, true);

                            // When notifying, only check out once far enough away from the fence
                            if (notify) {
                                if (distance < minDistanceForCheckout) {
                                    checkOut = false;
                                }
                            }

                            if (checkOut) {
                                SessionLogger.log("COE We have left Fence: " + ((FenceTrigger) locationListener).getFence().getName(), "checkout", context, true, true);
                                if (itineraries == null) {
                                    itineraries = new ArrayList<Itinerary>();
                                }
                                itineraries.addAll(record.getCallbacks());

                                if (notify) {
                                    // Uses lastLocation, which verifyCheckOut sets before calling
                                    // here, for the departure time and stay length.
                                    notifyFenceCheckOut(record, lastLocation);
                                }
                                // Dropping the count together with the record leaves no stale
                                // count for this criterion.
                                fenceAttemptCounts.remove(locationListener);
                                // Removing through the iterator keeps the walk over checkOutFences
                                // valid.
                                iterator.remove();
                            } else {
                                // Too close to count as gone: the count returns to zero, so five
                                // more misses are needed before the distance is tested again.
                                resetFenceAttempts(locationListener);
                            }
                        }
                    } else {
                        // Any intersecting fix breaks the run of misses.
                        resetFenceAttempts(locationListener);
                    }
                }
            }
        }
        return itineraries;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void resetFenceAttempts(SpatialCriterion locationListener) {
        SessionLogger.log("COE Resetting fence: " + (((FenceTrigger) locationListener).getFence().getName() + " count to zero"), "checkout", context, true, true);
        fenceAttemptCounts.put(locationListener, 0);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void notifyFenceCheckOut(CheckoutRecord checkoutRecord, Location location) {
        long checkinTimeMillis = checkoutRecord.getModel().getTimestamp().getTime();
        float millis = (float)(location.getTime() - checkinTimeMillis);
        int duration = (int)Math.ceil(millis / 60000.0f);


        CheckOutAction checkoutAction = new CheckOutAction();
        checkoutAction.setReason(checkoutRecord.getModel().getPlaceId());
        checkoutAction.setDepartedAt(new Date(location.getTime()));

        new ZoneSyncTask(context, checkoutAction).start();

        removeCheckoutRecord(checkoutRecord);

        if (checkoutRecord != null && checkoutRecord.isReady()) {
            ZoneInfo zoneInfo = ZoneEngine.getInstance(context).findZone(checkoutRecord.getModel().getAddress());

            Fence fence = (Fence) checkoutRecord.getSpatialObjects().iterator().next();
            CopyOnWriteArrayList<ApplicationNotificationListener> listeners = ServiceManager.getInstance(context).getApplicationNotificationListeners();

            for (Itinerary itinerary : checkoutRecord.getCallbacks()) {
                ParametersAction parametersAction = FenceDataExtractor.getFenceSpec(itinerary);
                if (parametersAction != null) {
                    for (ApplicationNotificationListener listener : listeners) {
                        listener.onCheckedOutFromFence(fence, zoneInfo, duration, parametersAction.getParameters());
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void notifyBeaconCheckOut(CheckoutRecord checkoutRecord, Location location) {
        long checkinTimeMillis = checkoutRecord.getModel().getTimestamp().getTime();
        float millis = (float)(location.getTime() - checkinTimeMillis);
        int duration = (int)Math.ceil(millis / 60000.0f);


        CheckOutAction checkoutAction = new CheckOutAction();
        checkoutAction.setReason(checkoutRecord.getModel().getPlaceId());
        checkoutAction.setDepartedAt(new Date(location.getTime()));

        new ZoneSyncTask(context, checkoutAction).start();

        removeCheckoutRecord(checkoutRecord);

        if (checkoutRecord != null && checkoutRecord.isReady()) {
            ZoneInfo zoneInfo = ZoneEngine.getInstance(context).findZone(checkoutRecord.getModel().getAddress());

            Beacon beacon = (Beacon)(checkoutRecord.getSpatialObjects().iterator().next());
            BeaconInfo beaconInfo = FenceDataExtractor.toBeaconInfo(beacon);
            CopyOnWriteArrayList<ApplicationNotificationListener> listeners = ServiceManager.getInstance(context).getApplicationNotificationListeners();

            for (Itinerary itinerary : checkoutRecord.getCallbacks()) {
                ParametersAction parametersAction = FenceDataExtractor.getFenceSpec(itinerary);
                if (parametersAction != null) {
                    for (ApplicationNotificationListener listener : listeners) {
                        listener.onCheckedOutFromBeacon(beaconInfo, zoneInfo, duration, parametersAction.getParameters());
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void incrementGPSCheckoutCounter(Location location) {
        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            gpsCheckoutCounter = 0;
        } else {
            if (checkOutFences.isEmpty()) {
                lastGpsCheckoutTime = location.getTime();
                gpsCheckoutCounter = 0;
            } else {
                if (location.getAccuracy() <= 20) {
                    gpsCheckoutCounter = gpsCheckoutCounter + 1;
                    if (gpsCheckoutCounter >= 5) {
                        lastGpsCheckoutTime = location.getTime();
                        gpsCheckoutCounter = 0;
                    }
                }
            }
        }

        SessionLogger.log("COE incrementGPSCheckoutCounter(): " + gpsCheckoutCounter, "checkout", context, true, true);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void saveCheckoutRecord(CheckoutRecord record) {
        if (context != null) {
            LocalDatabase database = null;
            synchronized (lock) {
                try {
                    database = LocalDatabase.getInstance(context);
                    database.saveCheckoutCache(record.getModel());
                } catch (StorageException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void removeCheckoutRecord(CheckoutRecord record) {
        if (context != null) {
            synchronized (lock) {
                LocalDatabase.getInstance(context).deleteCheckoutCache(record.getModel().getPlaceId());
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private CheckoutRecord createCheckoutRecord(CheckInAction action) {
        CheckoutRecord record = new CheckoutRecord();
        record.setModel(action);
        return record;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void initCheckoutRecords() {
        checkOutFences = new ArrayList<CheckoutRecord>();
        checkOutBeacons = new ArrayList<CheckoutRecord>();

        if (context != null) {
            LocalDatabase database = null;
            synchronized (lock) {
                database = LocalDatabase.getInstance(context);
                ArrayList<CheckInAction> checkinActions = database.getCheckoutCache();
                if (checkinActions != null && checkinActions.size() > 0) {
                    for (CheckInAction action : checkinActions) {
                        CheckoutRecord checkinRecord = createCheckoutRecord(action);
                        if (hasFenceId(checkinRecord)) {
                            checkOutFences.add(checkinRecord);
                        } else {
                            if (hasBeaconId(checkinRecord)) {
                                checkOutBeacons.add(checkinRecord);
                            }
                        }
                    }
                }
            }
        }

        SessionLogger.log("COE initCheckoutRecords(): checkOutFences=" + checkOutFences.size() + " checkOutBeacons=" + checkOutBeacons.size(), "checkout", context, true, true);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void checkLastKnownLocation(CheckoutRecord record) {
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                long checkinTimeMillis = record.getModel().getTimestamp().getTime();
                float millis = (float)(location.getTime() - checkinTimeMillis);
                int duration = (int)Math.ceil(millis / 60000.0f);

                if (duration < maxCheckoutMinutes) {
                    if (hasFenceId(record)) {
                        notifyFenceCheckOut(record, location);
                    }
                    if (hasBeaconId(record)) {
                        notifyBeaconCheckOut(record, location);
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean hasFenceId(CheckoutRecord record) {
        boolean result = false;
        CheckInAction checkInAction = record.getModel();
        if (checkInAction != null) {
            String fenceId = checkInAction.getCountry();
            if (fenceId != null && (fenceId.length() > 0)) {
                result = true;
            }
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean hasBeaconId(CheckoutRecord record) {
        boolean result = false;
        CheckInAction checkInAction = record.getModel();
        if (checkInAction != null) {
            String beaconId = checkInAction.getRegion();
            if (beaconId != null && (beaconId.length() > 0)) {
                result = true;
            }
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void attachToRecord(CheckoutRecord record, Itinerary itinerary, SpatialCriterion criterion, ISpatialObject spatialObject) {
        record.addListener(criterion);
        record.addCallback(itinerary);
        record.addSpatialObject(spatialObject);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    ArrayList<Itinerary> verifyCheckOut(Location location) {
        SessionLogger.log("COE verifyCheckOut(): fences in checkout: " + (checkOutFences == null ? " is null" : checkOutFences.size()), "checkout", context, true, true);

        // Stored even when the fix is skipped, because checkFencesForCheckout takes its
        // notification fix from this field.
        lastLocation = location;

        ArrayList<Itinerary> itineraries = null;
        if (checkOutFences != null && !checkOutFences.isEmpty()) {
            if (!location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                if (location.getAccuracy() <= 20) {
                    itineraries = checkFencesForCheckout(new Circle(location.getLatitude(), location.getLongitude(), location.getAccuracy()), location.getTime(), location.getProvider(), true);
                }
            }
        }
        return itineraries;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    ArrayList<Itinerary> onBeaconsLost(Collection<BeaconProximity> beacons, Location location, boolean initiateCheckout) {
        SessionLogger.log("COE onBeaconsLost(): beacons in checkout: " + (checkOutBeacons == null ? " is null" : checkOutBeacons.size()), "checkout", context, true, true);

        ArrayList<Itinerary> itineraries = null;
        if (checkOutBeacons != null) {
            Iterator<CheckoutRecord> iterator = checkOutBeacons.iterator();
            while (iterator.hasNext()) {
                CheckoutRecord record = iterator.next();
                if (record.isReady()) {
                    Collection<SpatialCriterion> spatialCriteria = record.getListeners();
                    BeaconTrigger locationListener = (BeaconTrigger)(spatialCriteria.iterator().next());
                    Beacon beacon = locationListener.getBeacon();

                    for (BeaconProximity beaconProximity : beacons) {
                        if (beaconProximity.getBeacon().equals(beacon)) {
                            SessionLogger.log("COE We have left Beacon: " + beacon.getName(), "checkout", context, true, true);
                            if (itineraries == null) {
                                itineraries = new ArrayList<Itinerary>();
                            }
                            itineraries.addAll(record.getCallbacks());

                            if (initiateCheckout) {
                                notifyBeaconCheckOut(record, location);
                            }
                            iterator.remove();
                        }
                    }
                }
            }
        }
        return itineraries;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    void release() {
        checkOutFences.clear();
        checkOutFences = null;

        checkOutBeacons.clear();
        checkOutBeacons = null;

        fenceAttemptCounts.clear();
        fenceAttemptCounts = null;

        instance = null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    void addCheckoutFence(CheckoutRecord record) {
        SessionLogger.log("COE addCheckoutFence()", "checkout", context, true, true);
        checkOutFences.add(record);
        saveCheckoutRecord(record);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    void addCheckoutBeacon(CheckoutRecord record) {
        SessionLogger.log("COE addCheckoutBeacon()", "checkout", context, true, true);
        checkOutBeacons.add(record);
        saveCheckoutRecord(record);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    boolean shouldCheckOut(Location location) {
        incrementGPSCheckoutCounter(location);
        return checkOutFences.size() > 0 && ((location.getTime() - lastGpsCheckoutTime) >= 60 * 1000);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    void recordCheckIns(Set<Itinerary> fenceItineraries, Map<String, Long> zoneExpiry) {
        if (checkOutFences.size() != 0 || checkOutBeacons.size() != 0) {
            for (CheckoutRecord record : checkOutFences) {
                // Clearing first keeps attachments from an earlier call from carrying over into
                // this one.
                record.clear();
            }

            for (CheckoutRecord record : checkOutBeacons) {
                record.clear();
            }

            for (Itinerary itinerary : fenceItineraries) {
                String fenceUID = FenceDataExtractor.getFenceName(itinerary);
                for (SpatialCriterion spatialCriterion : FenceDataExtractor.getSpatialCriteria(itinerary)) {
                    if (spatialCriterion instanceof FenceTrigger) {
                        FenceTrigger fenceTrigger = (FenceTrigger) spatialCriterion;

                        Fence fence = fenceTrigger.getFence();
                        for (CheckoutRecord record : checkOutFences) {
                            if (hasFenceId(record)) {
                                String fenceId = fence.getID();
                                if (record.getModel().getCountry().equals(fenceId)) {
                                    attachToRecord(record, itinerary, spatialCriterion, spatialCriterion.getSpatialObject());
                                    // Each matched fence id gets an expiry of check-in time plus
                                    // 24 hours in zoneExpiry.
                                    zoneExpiry.put(fenceUID, record.getModel().getTimestamp().getTime() + 24 * 60 * 60 * 1000);
                                }
                            }
                        }
                    }
                    // Beacon criteria are matched the same way, against getRegion, and get the
                    // same expiry of check-in time plus 86,400,000 ms.
                    if (spatialCriterion instanceof BeaconTrigger) {
                        BeaconTrigger beaconTrigger = (BeaconTrigger) spatialCriterion;
                        Beacon beacon = beaconTrigger.getBeacon();
                        for (CheckoutRecord record : checkOutBeacons) {
                            if (hasBeaconId(record)) {
                                String beaconId = beacon.getID();
                                if (record.getModel().getRegion().equals(beaconId)) {
                                    attachToRecord(record, itinerary, spatialCriterion, spatialCriterion.getSpatialObject());
                                    zoneExpiry.put(fenceUID, record.getModel().getTimestamp().getTime() + 24 * 60 * 60 * 1000);
                                }
                            }
                        }
                    }
                }
            }

            // Runs only after every itinerary has been matched, so isReady is judged on the full
            // set of attachments from this call.
            Iterator<CheckoutRecord> fenceIterator = checkOutFences.iterator();
            while (fenceIterator.hasNext()) {
                CheckoutRecord record = fenceIterator.next();
                if (!record.isReady()) {
                    checkLastKnownLocation(record);
                    removeCheckoutRecord(record);
                    fenceIterator.remove();
                }
            }

            Iterator<CheckoutRecord> beaconIterator = checkOutBeacons.iterator();
            while (beaconIterator.hasNext()) {
                CheckoutRecord record = beaconIterator.next();
                if (!record.isReady()) {
                    checkLastKnownLocation(record);
                    removeCheckoutRecord(record);
                    beaconIterator.remove();
                }
            }
        }
    }
}
