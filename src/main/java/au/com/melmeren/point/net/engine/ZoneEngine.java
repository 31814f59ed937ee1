/*
 * Turns location fixes and beacon sightings into zone check-ins for a set of rules. setRuleSet
 * must run first. It indexes each rule by the fence geometries and beacons it watches, puts fence
 * geometries into a high- or low-accuracy spatial index and rebuilds the zone list.
 * onLocationChanged and onBeaconsFound then search those indexes and group the matching rules by
 * fence name. triggerZones runs each zone's actions, hands check-in zones to the checkout manager
 * and stores an expiry time that suppresses the zone until it passes, and check-outs reported by
 * the checkout manager also store expiry times. setRuleSet, the location and beacon evaluations,
 * computeDistance and findBeaconsNear all hold the shared lock object.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import au.com.melmeren.application.model.action.ParametersAction;
import au.com.melmeren.application.model.action.SettingsAction;
import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.beacon.BeaconProximity;
import au.com.melmeren.application.model.geo.Accuracy;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.application.model.trigger.TriggerType;
import au.com.melmeren.application.model.trigger.rule.BeaconTrigger;
import au.com.melmeren.application.model.trigger.rule.FenceTrigger;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.point.ApplicationNotificationListener;
import au.com.melmeren.point.ServiceStatusListener;
import au.com.melmeren.point.beacon.DiscoveryListener;
import au.com.melmeren.point.net.engine.b.GeoJsonBuilder;
import au.com.melmeren.point.net.engine.b.IdentityMultiMap;
import au.com.melmeren.engine.model.region.Itinerary;
import au.com.melmeren.rule.Rule;
import au.com.melmeren.rule.SpatialCriterion;
import au.com.melmeren.rule.impl.CompositeRule;
import au.com.melmeren.rule.impl.DateRangeRule;
import au.com.melmeren.rule.impl.PercentageDwellRule;
import au.com.melmeren.rule.impl.TimeOfDayRule;
import au.com.melmeren.trigger.Trigger;
import au.com.melmeren.spatial.core.builder.IndexBuilder;
import au.com.melmeren.distance.BoundingBoxDistance;
import au.com.melmeren.spatial.core.index.DefaultSpatialIndex;
import au.com.melmeren.spatial.core.index.GeometryFilter;
import au.com.melmeren.spatial.core.index.SpatialIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the geometry filter for both fence indexes, as the beacon discovery listener and as the
 * location callback. The constructor registers it with the controller only when a context is
 * given, and registers it for beacons only when BLE is available.
 */
final class ZoneEngine implements GeometryFilter, DiscoveryListener, LocationCallback {
    /**
     * Shared engine. getInstance creates it lazily, and release sets it back to null so the next
     * getInstance builds a new one.
     */
    private static ZoneEngine instance;
    private Context context;
    /**
     * Holds fences whose accuracy is High or unset. It is searched with a point, or with a line
     * from the previous checked fix.
     */
    private SpatialIndex<Geometry> highAccuracyIndex;
    /**
     * Holds fences marked Low accuracy. It is searched with a circle whose radius is the fix's
     * accuracy.
     */
    private SpatialIndex<Geometry> lowAccuracyIndex;
    /**
     * Holds beacon geometries and is filled only when BLE is available. findBeaconsNear searches
     * it.
     */
    private SpatialIndex<Geometry> beaconIndex;
    private CheckoutManager checkoutManager;
    /**
     * Maps each watched fence geometry or beacon object to the rules that watch it. setRuleSet
     * builds it fresh, and the grouping methods read it and then match criteria by reference.
     */
    private IdentityMultiMap ruleIndex;
    /**
     * Copy of the rules passed to setRuleSet, minus any rule that is only a beacon trigger when
     * BLE is missing.
     */
    private Set<Itinerary> ruleSet;
    /**
     * One entry per zone id, rebuilt by setRuleSet; findZone searches it linearly.
     */
    private ArrayList<ZoneInfo> zones;
    /**
     * Time of the most recent location, beacon or distance evaluation.
     */
    long lastTime;
    /**
     * findBeaconsNear widens its search radius by half the fix's accuracy, with a floor of 30.
     */
    private final double marginFactor = 0.5D;
    private FenceSetSupplier fenceProvider;
    private ItemSource beaconProvider;
    private TimestampSupplier timeProvider;
    private FencesChangeTracker fencesChangeTracker;
    /**
     * Fences whose geometry was hit by the last location evaluation; collectFences replaces the
     * set each time.
     */
    Set<Fence> fences = new HashSet();
    /**
     * Beacon sightings from the last beacon evaluation; storeBeacons replaces the set each time.
     */
    Set<BeaconProximity> beacons = new HashSet();
    private static final String logTag = ZoneEngine.class.getSimpleName();
    /**
     * Time of the latest non-network fix with accuracy of 20 or better. evaluateLocation uses it
     * to decide when a point search is due.
     */
    private long lastGoodFixTime;

    /**
     * Maps a fence name to the time in milliseconds until which that zone is suppressed. It is a
     * concurrent map because expireZones removes entries while iterating, and because
     * triggerZones, checkLocation and onBeaconsLost all write to it.
     */
    private Map<String, Long> zoneExpiry = null;
    /**
     * Guards the index searches and the rule set rebuild. It is separate from the instance monitor
     * taken by the synchronized methods, so evaluateLocation and evaluateBeacons hold both.
     */
    private Object lock = new Object();

    /**
     * The checkout manager and the change tracker are fetched as per-context singletons. A null
     * context skips only the registration with the point service controller.
     */
    private ZoneEngine(Context context) {
        this.zones = new ArrayList();
        this.fences = new HashSet();
        this.beacons = new HashSet();
        this.fenceProvider = new FenceSetSupplier(this);
        this.beaconProvider = new ItemSource(this);
        this.timeProvider = new TimestampSupplier(this);
        this.zoneExpiry = new ConcurrentHashMap();
        this.context = context;
        this.highAccuracyIndex = new DefaultSpatialIndex<>(new BoundingBoxDistance());
        // The engine's isInsideActiveZone is the GeometryFilter given to both fence indexes; the
        // beacon index gets none.
        this.highAccuracyIndex.setFilter(this);
        this.lowAccuracyIndex = new DefaultSpatialIndex<>(new BoundingBoxDistance());
        this.lowAccuracyIndex.setFilter(this);
        this.beaconIndex = new DefaultSpatialIndex<>(new BoundingBoxDistance());
        this.checkoutManager = CheckoutManager.getInstance(context);
        this.fencesChangeTracker = FencesChangeTracker.getInstance(context);
        if(this.context != null) {
            if(PointServiceController.getInstance(this.context).isBleAvailable()) {
                PointServiceController.getInstance(this.context).addBeaconListener(this);
            }

            PointServiceController.getInstance(this.context).addPointListener(this);
        }

    }

    /**
     * Builds one event from the zone, the last fix and the matched object, then runs every action.
     * Each action starts an AlertThread. The first SettingsAction met produces the check-in, which
     * is synced and returned, and each ParametersAction is passed to every non-null application
     * listener. Returns null when no SettingsAction is present. The active flag is the zone's
     * check-in setting as decided by triggerZones.
     */
    private CheckInAction notifyZoneTriggered(Itinerary rule, Collection<Trigger> actions, ISpatialObject spatialObject, SpatialCriterion criterion, boolean active, Location lastLocation) {
        CheckInAction lastCheckin = null;
        // The fence name is looked up as a zone id; the result is null when no zone has that id.
        ZoneInfo fenceInfo = this.findZone(FenceDataExtractor.getFenceName(rule));
        LocationEventData eventData = new LocationEventData();
        eventData.setZoneInfo(fenceInfo);
        eventData.setLocation(lastLocation);
        eventData.setPayload(rule.getName());
        // A fence fills the primary id and the reference. A beacon fills the secondary id and a
        // proximity read from the criterion, so the caller must pass a BeaconTrigger whenever the
        // object is a Beacon.
        if(spatialObject instanceof Fence) {
            eventData.setFence((Fence)spatialObject);
            eventData.setPrimaryId(((Fence)spatialObject).getID());
            eventData.setReference(((Fence)spatialObject).getApplicationId());
        } else if(spatialObject instanceof Beacon) {
            BeaconTrigger trigger = (BeaconTrigger)criterion;
            eventData.setBeacon((Beacon)spatialObject);
            eventData.setProximity(trigger.getProximity());
            eventData.setSecondaryId(((Beacon)spatialObject).getID());
        }

        Iterator actionIterator = actions.iterator();

        while(actionIterator.hasNext()) {
            Trigger action = (Trigger)actionIterator.next();
            new AlertThread(this.context, action, eventData).start();
            if(action instanceof SettingsAction && lastCheckin == null) {
                //本次进入触发
                lastCheckin = CheckinBuilder.getInstance(this.context).buildCheckin(eventData);
                new ZoneSyncTask(this.context, lastCheckin).start();
            } else if(action instanceof ParametersAction) {
                ParametersAction parametersAction = (ParametersAction)action;
                Map params = parametersAction.getParameters();
                Iterator listenerIterator = ServiceManager.getInstance(this.context).getApplicationNotificationListeners().iterator();

                while(listenerIterator.hasNext()) {
                    ApplicationNotificationListener listener = (ApplicationNotificationListener)listenerIterator.next();
                    if(listener != null) {
                        // An event with a beacon goes to onCheckIntoBeacon; every other event goes
                        // to onCheckIntoFence.
                        if(eventData.getBeacon() != null) {
                            listener.onCheckIntoBeacon(FenceDataExtractor.toBeaconInfo(eventData.getBeacon()), eventData.getZoneInfo(), eventData.getLocation(), eventData.getProximity(), params, active);
                        } else {
                            // The last flag is true only for a check-in zone whose fence geometry
                            // is not a LineString.
                            boolean isPoint = active && !(eventData.getFence().getGeometry() instanceof LineString);
                            listener.onCheckIntoFence(eventData.getFence(), eventData.getZoneInfo(), eventData.getLocation(), params, isPoint);
                        }
                    }
                }
            }
        }

        return lastCheckin;
    }

    /**
     * Lazily creates the singleton with the first context passed in; later contexts are ignored
     * while that instance lives.
     */
    static ZoneEngine getInstance(Context context) {
        if(instance == null) {
            instance = new ZoneEngine(context);
        }

        return instance;
    }

    /**
     * Turns fence geometry hits into one CheckoutRecord per fence name, each holding the matching
     * criteria, rules and fences. For example, two rules named "A" that both watch the hit
     * geometry, plus one rule named "B", give two records, and the "A" record has two callbacks.
     * With active false the schedules are not updated, which lets isInsideActiveZone inspect zones
     * without running update on them.
     */
    private ArrayList<CheckoutRecord> groupByZone(Collection<Geometry> geometryHits, boolean active) {
        HashMap records = new HashMap();
        Iterator geometryIterator = geometryHits.iterator();

        while(geometryIterator.hasNext()) {
            Geometry g = (Geometry)geometryIterator.next();
            Collection rules = this.ruleIndex.getValues(g);
            Iterator ruleIterator = rules.iterator();

            while(ruleIterator.hasNext()) {
                Itinerary rule = (Itinerary)ruleIterator.next();
                Collection criteria = FenceDataExtractor.getSpatialCriteria(rule);
                Iterator criterionIterator = criteria.iterator();

                while(criterionIterator.hasNext()) {
                    SpatialCriterion criterion = (SpatialCriterion)criterionIterator.next();
                    // Geometry is compared with ==, so a geometry only matches the same instance
                    // that was indexed by setRuleSet. When active is true, a rule is kept only
                    // while its schedule is active.
                    if(criterion instanceof FenceTrigger && ((FenceTrigger)criterion).getFence().getGeometry() == g && (!active || rule.getSchedule().update())) {
                        String fenceName = FenceDataExtractor.getFenceName(rule);
                        CheckoutRecord record;
                        // Rules that share a fence name are merged into one CheckoutRecord, so a zone
                        // is triggered once even when several of its rules match.
                        if(records.containsKey(fenceName)) {
                            record = (CheckoutRecord)records.get(fenceName);
                        } else {
                            record = new CheckoutRecord();
                            record.setActive(active);
                        }

                        record.addListener(criterion);
                        record.addCallback(rule);
                        record.addSpatialObject(criterion.getSpatialObject());
                        records.put(fenceName, record);
                    }
                }
            }
        }

        return new ArrayList(records.values());
    }

    /**
     * Drops every expiry entry whose time is at or before now; ConcurrentHashMap allows removal
     * during this iteration. For example, with now at 1000 an entry of 1000 is removed and an
     * entry of 1001 is kept.
     */
    private void expireZones(long now) {
        if(!this.zoneExpiry.isEmpty()) {
            Iterator entryIterator = this.zoneExpiry.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Map.Entry en = (Map.Entry)entryIterator.next();
                if(now >= ((Long)en.getValue()).longValue()) {
                    this.zoneExpiry.remove(en.getKey());
                }
            }
        }

    }

    /**
     * Removes BeaconTrigger children in place, so the rule objects themselves change. Under a
     * composite rule it descends into nested composite and dwell rules; under a dwell rule only
     * its direct children are removed.
     */
    private void stripBeaconRules(Rule rule) {
        Iterator ruleIterator;
        if(rule instanceof CompositeRule) {
            ruleIterator = ((CompositeRule)rule).getRules().iterator();

            while(ruleIterator.hasNext()) {
                Rule innerRule = (Rule)ruleIterator.next();
                if(innerRule instanceof BeaconTrigger) {
                    ruleIterator.remove();
                } else if(innerRule instanceof CompositeRule || innerRule instanceof PercentageDwellRule) {
                    this.stripBeaconRules(innerRule);
                }
            }
        } else if(rule instanceof PercentageDwellRule) {
            ruleIterator = ((PercentageDwellRule)rule).getRules().iterator();

            while(ruleIterator.hasNext()) {
                Rule innerRule = (Rule)ruleIterator.next();
                if(innerRule instanceof BeaconTrigger) {
                    ruleIterator.remove();
                }
            }
        }

    }

    /**
     * Replaces fences with every fence whose geometry is one of the hits, matched by reference. A
     * null collection leaves the set empty.
     */
    private void collectFences(Collection<Geometry> geometryHits) {
        this.fences = new HashSet();
        if(geometryHits != null) {
            Iterator geometryIterator = geometryHits.iterator();

            while(geometryIterator.hasNext()) {
                Geometry g = (Geometry)geometryIterator.next();
                Collection rules = this.ruleIndex.getValues(g);
                Iterator ruleIterator = rules.iterator();

                while(ruleIterator.hasNext()) {
                    Itinerary rule = (Itinerary)ruleIterator.next();
                    Collection criteria = FenceDataExtractor.getSpatialCriteria(rule);
                    Iterator criterionIterator = criteria.iterator();

                    while(criterionIterator.hasNext()) {
                        SpatialCriterion criterion = (SpatialCriterion)criterionIterator.next();
                        if(criterion instanceof FenceTrigger) {
                            FenceTrigger trigger = (FenceTrigger)criterion;
                            if(trigger.getFence().getGeometry() == g) {
                                this.fences.add(trigger.getFence());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the rule under each fence geometry and beacon object it watches; other kinds of
     * criteria are ignored.
     */
    private void indexRules(Set<SpatialCriterion> criteria, Itinerary rule) {
        Iterator criterionIterator = criteria.iterator();

        while(criterionIterator.hasNext()) {
            SpatialCriterion criterion = (SpatialCriterion)criterionIterator.next();
            if(criterion instanceof FenceTrigger) {
                Geometry geometry = ((FenceTrigger)criterion).getFence().getGeometry();
                this.ruleIndex.addValue(geometry, rule);
            } else if(criterion instanceof BeaconTrigger) {
                Beacon beacon = ((BeaconTrigger)criterion).getBeacon();
                this.ruleIndex.addValue(beacon, rule);
            }
        }

    }

    /**
     * Handles each record in order. It skips a suppressed zone, gathers the actions of all its
     * rules and skips the zone if there are none. It then runs the actions when active, registers
     * check-in zones with the checkout manager, stores an expiry time and resets the change
     * tracker. It returns the rules of every unsuppressed record, including records that had no
     * actions.
     */
    private synchronized ArrayList<Itinerary> triggerZones(Collection<CheckoutRecord> hitZones, long currentTime, boolean active) {
        ArrayList triggered = null;
        Iterator zoneIterator = hitZones.iterator();

        while(zoneIterator.hasNext()) {
            CheckoutRecord record = (CheckoutRecord)zoneIterator.next();
            // All callbacks in one CheckoutRecord share a fence name, because groupByZone and
            // groupByBeacon group by that name. Any one of them can therefore stand for the zone.
            Itinerary rule = record.getCallbacks().iterator().next();
            if(this.isZoneSuppressed(FenceDataExtractor.getFenceName(rule))) {
                continue;
            }
            HashSet actions = new HashSet();
            Iterator callbackIterator = record.getCallbacks().iterator();

            while(callbackIterator.hasNext()) {
                Itinerary callback = (Itinerary)callbackIterator.next();
                // Every callback is added to the returned list before the action count is
                // checked. The list stays null when every zone is suppressed or when there are no
                // zones.
                if(triggered == null) {
                    triggered = new ArrayList();
                }

                triggered.add(callback);
                actions.addAll(callback.getSteps());
            }

            if(actions.size() <= 0) {
                continue;
            }

            // The first criterion and the first spatial object stand for the whole record when
            // notifying.
            SpatialCriterion criterion = record.getListeners().iterator().next();
            ISpatialObject notified = record.getSpatialObjects().iterator().next();
            // This one flag decides whether the zone is handed to the checkout manager and how
            // long it is suppressed.
            boolean isCheckin = FenceDataExtractor.isEnabledFence(rule);
            if(active) {
                CheckInAction checkedIn = this.notifyZoneTriggered(rule, actions, notified, criterion, isCheckin, this.lastLocation);
                if(checkedIn != null) {
                    //本次进入动作
                    record.setModel(checkedIn);
                    SessionLogger.log("SDK_Zone_Triggered, " + checkedIn.getTimestamp() + ", " + checkedIn.getPlaceName(), "sdk", this.context, true, true);
                }
            }

            if(isCheckin) {
                // Only a fence with a non-LineString geometry, or a beacon, is handed to the
                // checkout manager.
                if(record.getSpatialObjects().iterator().next() instanceof Fence && !(record.getSpatialObjects().iterator().next().getGeometry() instanceof LineString)) {
                    this.checkoutManager.addCheckoutFence(record);
                } else if(record.getSpatialObjects().iterator().next() instanceof Beacon) {
                    this.checkoutManager.addCheckoutBeacon(record);
                }
            }

            // Check-in zones are suppressed for 86400000 ms (24 hours). Other zones are suppressed
            // for the fence radius times 1000 ms: a radius of 150 gives 150000 ms. The radius is
            // cast to long before the multiplication, so a radius of 150.9 also gives 150000.
            long expiry = isCheckin?86400000L:(long)FenceDataExtractor.getFenceRadius(record.getCallbacks().iterator().next()) * 1000L;

            this.zoneExpiry.put(FenceDataExtractor.getFenceName(record.getCallbacks().iterator().next()), currentTime + expiry);
            this.fencesChangeTracker.reset();
        }

        return triggered;
    }

    /**
     * Beacon counterpart of groupByZone. Each sighting's beacon looks up its rules, a
     * BeaconTrigger matches only that same beacon object, and the matches are merged into one
     * record per fence name.
     */
    private ArrayList<CheckoutRecord> groupByBeacon(Collection<BeaconProximity> beaconhits, boolean active) {
        HashMap records = new HashMap();
        Iterator proximityIterator = beaconhits.iterator();

        while(proximityIterator.hasNext()) {
            BeaconProximity p = (BeaconProximity)proximityIterator.next();
            Collection rules = this.ruleIndex.getValues(p.getBeacon());
            Iterator ruleIterator = rules.iterator();

            while(ruleIterator.hasNext()) {
                Itinerary rule = (Itinerary)ruleIterator.next();
                Collection criteria = FenceDataExtractor.getSpatialCriteria(rule);
                Iterator criterionIterator = criteria.iterator();

                while(criterionIterator.hasNext()) {
                    SpatialCriterion criterion = (SpatialCriterion)criterionIterator.next();
                    if(criterion instanceof BeaconTrigger && ((BeaconTrigger)criterion).getBeacon() == p.getBeacon() && (!active || rule.getSchedule().update())) {
                        String fenceName = FenceDataExtractor.getFenceName(rule);
                        CheckoutRecord record;
                        if(records.containsKey(fenceName)) {
                            record = (CheckoutRecord)records.get(fenceName);
                        } else {
                            record = new CheckoutRecord();
                            record.setActive(active);
                        }

                        record.addListener(criterion);
                        record.addCallback(rule);
                        record.addSpatialObject(criterion.getSpatialObject());
                        records.put(fenceName, record);
                    }
                }
            }
        }

        return new ArrayList(records.values());
    }

    /**
     * Walks a rule tree and gives each leaf type its data source. Fence triggers get the fence
     * provider, beacon triggers get the beacon provider, and dwell, time-of-day and date-range
     * rules get the time provider. Only composite rules are descended into, so the children of a
     * dwell rule get nothing here.
     */
    private void attachProviders(Rule rule) {
        if(rule instanceof CompositeRule) {
            Iterator ruleIterator = ((CompositeRule)rule).getRules().iterator();

            while(ruleIterator.hasNext()) {
                Rule innerRule = (Rule)ruleIterator.next();
                this.attachProviders(innerRule);
            }
        } else if(rule instanceof FenceTrigger) {
            FenceTrigger fenceTrigger = (FenceTrigger)rule;
            fenceTrigger.setCriterionProvider(TriggerType.Fences.toString(), this.fenceProvider);
        } else if(rule instanceof BeaconTrigger) {
            BeaconTrigger beaconTrigger = (BeaconTrigger)rule;
            beaconTrigger.setCriterionProvider(TriggerType.Beacons.toString(), this.beaconProvider);
        } else if(rule instanceof PercentageDwellRule) {
            PercentageDwellRule dwellRule = (PercentageDwellRule)rule;
            dwellRule.setCriterionProvider(TriggerType.Time.toString(), this.timeProvider);
        } else if(rule instanceof TimeOfDayRule) {
            TimeOfDayRule timeOfDayRule = (TimeOfDayRule)rule;
            timeOfDayRule.setCriterionProvider(TriggerType.Time.toString(), this.timeProvider);
        } else if(rule instanceof DateRangeRule) {
            DateRangeRule dateRangeRule = (DateRangeRule)rule;
            dateRangeRule.setCriterionProvider(TriggerType.Time.toString(), this.timeProvider);
        }

    }

    /**
     * Replaces the set rather than changing the existing one, so a set handed out earlier keeps
     * the old sightings.
     */
    private void storeBeacons(Collection<BeaconProximity> beaconhits) {
        this.beacons = new HashSet();
        this.beacons.addAll(beaconhits);
    }

    /**
     * A zone is suppressed while it has an expiry entry, or when it is disabled or missing from
     * the zone list. Taking the lock here is reentrant for callers that already hold it.
     */
    private boolean isZoneSuppressed(String fenceName) {
        boolean isZoneInSuppressedList = false;
        synchronized (this.lock) {
            isZoneInSuppressedList = this.zoneExpiry.containsKey(fenceName) || !this.isEnabled(fenceName);
        }

        return isZoneInSuppressedList;
    }

    /**
     * Calls update on each rule in iteration order and combines the results with AND.
     */
    private boolean allSatisfied(Set<Rule> rs) {
        boolean result = true;
        // An empty or missing set counts as all satisfied.
        if(rs != null && rs.size() != 0) {
            Rule r;
            // The loop keeps going after result becomes false, but the && stops calling update
            // on the remaining rules.
            for(Iterator ruleIterator = rs.iterator(); ruleIterator.hasNext(); result = result && r.update()) {
                r = (Rule)ruleIterator.next();
            }
        }

        return result;
    }

    /**
     * A zone missing from the list counts as disabled.
     */
    private boolean isEnabled(String fenceName) {
        ZoneInfo zone = this.findZone(fenceName);
        return zone != null?zone.isZoneEnabled():false;
    }

    /**
     * Chooses which indexes to search from the fix's provider, accuracy and timing, runs those
     * searches and merges the hits. It then refreshes fences and triggers the matching zones. In
     * fTypesToCheck, bit 1 searches the high index along the path from the last checked fix, bit 2
     * searches it at the point, and bit 4 searches the low index with an accuracy circle.
     */
    private synchronized ArrayList<Itinerary> evaluateLocation(Location location) {
        ArrayList triggered = null;
        synchronized (this.lock) {
            this.lastTime = location.getTime();
            this.expireZones(location.getTime());
            byte fTypesToCheck = 0;
            // A non-network fix with accuracy of 20 or better counts as a good fix.
            if(!location.getProvider().equals("network") && location.getAccuracy() <= 20.0D) {
                this.lastGoodFixTime = location.getTime();
            }

            // A checked fix older than 20000 ms is forgotten, so the next high-index search uses a
            // point instead of a long line.
            if(this.lastCheckLocation != null) {
                long sinceLastCheck = location.getTime() - this.lastCheckLocation.getTime();
                if((double)sinceLastCheck > 20000.0D) {
                    this.lastCheckLocation = null;
                }
            }

            if(!location.getProvider().equals("network")) {
                // For example, a GPS fix with accuracy 12 that is 8 m from the last checked fix
                // sets 5, which is a path search plus the low-accuracy circle. If it is only 3 m
                // away, no path search runs.
                if(location.getAccuracy() <= 20.0D && (this.lastCheckLocation == null || (double)this.lastCheckLocation.distanceTo(location) >= 5.0D)) {
                    fTypesToCheck = 5;
                }

                // Without a path search, a point search is added only when a GPS fix time is
                // known, neither it nor the last good fix is within 20000 ms, and accuracy is 100
                // or better. For example, accuracy 60 and 25000 ms since the latest fix give 6.
                if(fTypesToCheck == 0) {
                    long gpsFixTime = LocationTracker.getInstance(this.context).getGpsFixTime();
                    if(gpsFixTime > 0L) {
                        long latestFix = Math.max(gpsFixTime, this.lastGoodFixTime);
                        if((double)(location.getTime() - latestFix) > 20000.0D && location.getAccuracy() <= 100.0D) {
                            fTypesToCheck = (byte)(fTypesToCheck | 6);
                        }
                    }
                }

                // Otherwise only the low-accuracy circle search runs.
                if(fTypesToCheck == 0) {
                    fTypesToCheck = (byte)(fTypesToCheck | 4);
                }
            } else {
                // Network fixes clear the path anchor and search only the low index.
                this.lastCheckLocation = null;
                fTypesToCheck = 4;
            }

            Point point = new Point(location.getLatitude(), location.getLongitude());
            Collection<Geometry> highHits;
            if((fTypesToCheck & 1) > 0) {
                // With no previous checked fix the query is the point; otherwise it is a line from
                // that fix to this one, so fences crossed between fixes are hit. This fix then
                // becomes the new anchor.
                Point from = this.lastCheckLocation == null?null:new Point(this.lastCheckLocation.getLatitude(), this.lastCheckLocation.getLongitude());
                Geometry query;
                if(from == null) {
                    query = point;
                } else {
                    query = new LineString(from, point);
                }

                this.lastCheckLocation = location;
                highHits = this.highAccuracyIndex.search(query);
            } else {
                highHits = null;
            }

            // When bit 2 is set the point result replaces highHits; the code above never sets bits
            // 1 and 2 together.
            if((fTypesToCheck & 2) > 0) {
                highHits = this.highAccuracyIndex.search(point);
            }

            Collection<Geometry> lowHits;
            if((fTypesToCheck & 4) > 0) {
                // The circle radius is the fix's reported accuracy.
                Circle circle = new Circle(point, (double)location.getAccuracy());
                lowHits = this.lowAccuracyIndex.searchArea(circle);
            } else {
                lowHits = null;
            }

            SessionLogger.log("EE evaluateRuleSet(): fTC=" + fTypesToCheck + " hitGeometriesHigh=" + (highHits == null?"null":Integer.valueOf(highHits.size())) + " hitGeometriesLow=" + (lowHits == null?"null":Integer.valueOf(lowHits.size())), "sdk", this.context, true, true);
            // Null results become an empty set so that the low hits can be merged in and grouping
            // always runs.
            if(highHits == null) {
                highHits = new HashSet();
            }

            if(lowHits != null) {
                highHits.addAll(lowHits);
            }

            this.collectFences(highHits);
            if(highHits != null) {
                // Only the merged collection is grouped. Grouping uses active true, so schedules
                // are updated and the actions run.
                triggered = this.triggerZones(this.groupByZone(highHits, true), location.getTime(), true);
            }

            return triggered;
        }
    }

    /**
     * Returns -1 when there are no high-accuracy fences. Otherwise it returns the bounding-box
     * distance from the geometry to the nearest such fence, after recording the time and dropping
     * expired zones.
     */
    double computeDistance(Geometry location, long currentTime) {
        double distance = -1.0D;
        synchronized (this.lock) {
            this.lastTime = currentTime;
            if(this.highAccuracyIndex.size() != 0) {
                this.expireZones(currentTime);
                Geometry nearest = this.highAccuracyIndex.nearest(location);
                return (new BoundingBoxDistance()).distance(location, nearest);
            } else {
                return distance;
            }
        }
    }

    /**
     * Compares the given name with each zone's id in list order and returns the first match, or
     * null when none matches.
     */
    ZoneInfo findZone(String zoneName) {
        Iterator zoneIterator = this.zones.iterator();

        ZoneInfo zone;
        do {
            if(!zoneIterator.hasNext()) {
                return null;
            }

            zone = (ZoneInfo)zoneIterator.next();
        } while(!zone.getZoneId().equals(zoneName));

        return zone;
    }

    /**
     * Stores the sightings, drops expired zones and triggers beacon zones. Grouping always updates
     * schedules, while the active argument decides whether actions run.
     */
    synchronized ArrayList<Itinerary> evaluateBeacons(Collection<BeaconProximity> beaconhits, long currentTime, boolean active) {
        ArrayList triggered = null;
        synchronized (this.lock) {
            this.lastTime = currentTime;
            this.expireZones(currentTime);
            this.storeBeacons(beaconhits);
            if(beaconhits != null) {
                triggered = this.triggerZones(this.groupByBeacon(beaconhits, true), currentTime, active);
            }
        }

        return triggered;
    }

    /**
     * Tears down the evaluation engine and the checkout manager, clears and drops all three
     * indexes, and clears the singleton. Later work that uses the indexes needs a fresh instance
     * from getInstance.
     */
    void release() {
        if(this.context != null) {
            EvaluationEngine.getInstance(this.context).destroy();
        }

        this.checkoutManager.release();
        this.checkoutManager = null;
        this.highAccuracyIndex.clear();
        this.highAccuracyIndex = null;
        this.lowAccuracyIndex.clear();
        this.lowAccuracyIndex = null;
        this.beaconIndex.clear();
        this.beaconIndex = null;
        instance = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before evaluation because triggerZones reads lastLocation for its
        // event data. Check-outs are tested only after entries are evaluated.
        SessionLogger.log("EE onLocationChanged()", "sdk", this.context, false, false);
        this.lastLocation = location;
        this.evaluateLocation(location);
        this.checkLocation(location);
    }

    /**
     * Flips the enabled state of the first zone with this id and resets the change tracker. It
     * then stores the choice so that setRuleSet can reapply it; the database write happens even
     * when no zone matched. Storage errors are logged and not thrown.
     */
    void setZoneDisabledByApplication(String zoneName, boolean disabled) {
        Iterator zoneIterator = this.zones.iterator();

        while(zoneIterator.hasNext()) {
            ZoneInfo zi = (ZoneInfo)zoneIterator.next();
            if(zoneName.equals(zi.getZoneId())) {
                if(disabled) {
                    zi.disableZone();
                } else {
                    zi.enableZone();
                }

                FencesChangeTracker.getInstance(this.context).reset();
                break;
            }
        }

        if(this.context != null) {
            try {
                if(disabled) {
                    LocalDatabase.getInstance(this.context).saveDisabledZone(zoneName);
                } else {
                    LocalDatabase.getInstance(this.context).deleteDisabledZone(zoneName);
                }
            } catch (StorageException e) {
                Log.e(logTag, "setZoneDisableByApplication(): " + e);
            }
        }

    }

    @Override
    public void onBeaconsFound(Collection<BeaconProximity> foundBeacons, Location location) {
        // Each sighting batch carries its own fix, which becomes lastLocation for event data, and
        // it is always evaluated as active.
        SessionLogger.log("EE onBeaconsDiscovered(): hB=" + foundBeacons.size(), "sdk", this.context, true, true);
        this.lastLocation = location;
        this.evaluateBeacons(foundBeacons, location.getTime(), true);
    }

    /**
     * Rebuilds everything from a new rule set under the lock. It clears the rule index and all
     * three spatial indexes, strips beacon parts when BLE is missing, attaches providers and
     * indexes each rule. It then inserts geometries once per fence name, rebuilds the zone list
     * with stored disabled flags, publishes that list to the service manager and status listeners,
     * and passes the rules and the expiry map to the checkout manager.
     */
    void setRuleSet(Set<Itinerary> rules) {
        HashSet zonesProcessed = new HashSet();
        SessionLogger.log("EE setRuleSet()", "sdk", this.context, false, false);
        synchronized (this.lock) {
            this.ruleSet = new HashSet(rules);
            this.beaconFound = false;
            this.ruleIndex = new IdentityMultiMap();
            this.highAccuracyIndex.clear();
            this.lowAccuracyIndex.clear();
            this.beaconIndex.clear();
            new IndexBuilder();
            boolean bleAvailable = true;
            if(this.context != null) {
                bleAvailable = PointServiceController.getInstance(this.context).isBleAvailable();
            }

            Iterator ruleSetIterator = this.ruleSet.iterator();

            while(ruleSetIterator.hasNext()) {
                Itinerary rule = (Itinerary)ruleSetIterator.next();
                Rule schedule = rule.getSchedule();
                if(!bleAvailable) {
                    if(schedule instanceof BeaconTrigger) {
                        // a rule made only of a beacon trigger cannot run without BLE
                        ruleSetIterator.remove();
                        continue;
                    }

                    this.stripBeaconRules(schedule);
                }

                // Providers are attached after the beacon triggers are stripped, so removed
                // triggers never get a provider.
                this.attachProviders(rule.getSchedule());
                Set criteria = FenceDataExtractor.getSpatialCriteria(rule);
                this.indexRules(criteria, rule);
                String fenceName = FenceDataExtractor.getFenceName(rule);
                // Geometries are inserted only for the first rule met with each fence name, while
                // every rule still goes into the rule index.
                if(!zonesProcessed.contains(fenceName)) {
                    Iterator criterionIterator = criteria.iterator();

                    while(criterionIterator.hasNext()) {
                        SpatialCriterion criterion = (SpatialCriterion)criterionIterator.next();
                        if(criterion instanceof FenceTrigger) {
                            Fence fence = ((FenceTrigger)criterion).getFence();
                            Geometry geometry = fence.getGeometry();
                            // A fence with no accuracy set is treated as High.
                            if(fence.getAccuracy() == Accuracy.High || fence.getAccuracy() == null) {
                                this.highAccuracyIndex.insert(geometry);
                            } else if(fence.getAccuracy() == Accuracy.Low) {
                                this.lowAccuracyIndex.insert(geometry);
                            }

                            SessionLogger.log("EE setRuleSet(): geometry=" + GeoJsonBuilder.toGeoJson(geometry, rule.getName()), "sdk", this.context, false, true);
                        } else if(criterion instanceof BeaconTrigger && bleAvailable) {
                            Beacon beacon = ((BeaconTrigger)criterion).getBeacon();
                            this.beaconIndex.insert(beacon.getGeometry());
                        }
                    }

                    zonesProcessed.add(fenceName);
                }
            }

            ArrayList disabledZones = new ArrayList();
            if(this.context != null) {
                disabledZones = LocalDatabase.getInstance(this.context).getDisabledZones();
            }

            this.zones.clear();
            Iterator ruleIterator = this.ruleSet.iterator();

            while(ruleIterator.hasNext()) {
                Itinerary zoneRule = (Itinerary)ruleIterator.next();
                SettingsAction ci = FenceDataExtractor.getFenceInfo(zoneRule);
                // A rule without a zone check-in action names no zone to list.
                if(ci == null) {
                    continue;
                }

                ZoneInfo zoneInfo = new ZoneInfo(ci.getZoneId());
                // When the list already holds an equal ZoneInfo, this rule adds nothing, so a
                // zone's name and fences come from the first rule met with that id.
                if(!this.zones.contains(zoneInfo)) {
                    zoneInfo.setZoneName(ci.getZoneName());
                    zoneInfo.setDescription(ci.getZoneDescription());
                    zoneInfo.setCheckOut(ci.isActive());
                    Iterator criterionIterator = FenceDataExtractor.getSpatialCriteria(zoneRule).iterator();

                    while(criterionIterator.hasNext()) {
                        SpatialCriterion zoneCriterion = (SpatialCriterion)criterionIterator.next();
                        if(zoneCriterion instanceof FenceTrigger) {
                            zoneInfo.addFence(((FenceTrigger)zoneCriterion).getFence());
                        } else if(zoneCriterion instanceof BeaconTrigger) {
                            Beacon beacon = ((BeaconTrigger)zoneCriterion).getBeacon();
                            // Only beacons with a non-empty MAC address are listed, and only they
                            // set beaconFound.
                            if(beacon.getMacAddress() != null && beacon.getMacAddress().length() > 0) {
                                zoneInfo.addBeacon(FenceDataExtractor.toBeaconInfo(beacon));
                                this.beaconFound = true;
                            }
                        }
                    }

                    if(disabledZones.contains(ci.getZoneId())) {
                        zoneInfo.disableZone();
                    }

                    this.zones.add(zoneInfo);
                }
            }

            if(this.context != null) {
                ServiceManager.getInstance(this.context).setZoneInfos(this.zones);
                Iterator listenerIterator = ServiceManager.getInstance(this.context).getServiceStatusListeners().iterator();

                while(listenerIterator.hasNext()) {
                    ServiceStatusListener listener = (ServiceStatusListener)listenerIterator.next();
                    listener.onRuleUpdate(this.zones);
                }
            }

            // The checkout manager gets the expiry map itself, not a copy.
            this.checkoutManager.recordCheckIns(this.ruleSet, this.zoneExpiry);
            SessionLogger.log("EE setRuleSet(): rules=" + this.ruleSet.size() + " fencesHigh=" + this.highAccuracyIndex.size() + " fencesLow=" + this.lowAccuracyIndex.size(), "sdk", this.context, true, true);
        }
    }

    /**
     * With true the engine detaches from location and beacon callbacks. With false it reattaches
     * and, when a fix is known, runs the change tracker and re-evaluates that fix right away.
     */
    synchronized void setListening(boolean listening) {
        if(listening) {
            PointServiceController.getInstance(this.context).removePointListener(this);
            if(PointServiceController.getInstance(this.context).isBleAvailable()) {
                PointServiceController.getInstance(this.context).removeBeaconListener(this);
            }
        } else {
            PointServiceController.getInstance(this.context).addPointListener(this);
            if(PointServiceController.getInstance(this.context).isBleAvailable()) {
                PointServiceController.getInstance(this.context).addBeaconListener(this);
            }

            if(this.lastLocation != null) {
                this.fencesChangeTracker.evaluate(this.lastLocation.getTime());
                this.evaluateLocation(this.lastLocation);
            }
        }

    }

    @Override
    public boolean isInsideActiveZone(Geometry location) {
        boolean result = true;
        ArrayList geos = new ArrayList();
        geos.add(location);
        ArrayList records = this.groupByZone(geos, false);
        if(records != null && records.size() > 0) {
            Set rules = ((CheckoutRecord)records.get(0)).getCallbacks();
            Iterator it = rules.iterator();

            while(it.hasNext()) {
                Itinerary rule = (Itinerary)it.next();
                boolean delete = false;
                delete = this.zoneExpiry.containsKey(FenceDataExtractor.getFenceName(rule));
                if(!delete) {
                    delete = !this.allSatisfied(FenceDataExtractor.getTimeRules(rule));
                }

                if(!delete) {
                    delete = !this.isEnabled(FenceDataExtractor.getFenceName(rule));
                }

                if(delete) {
                    // This removes the rule from the first CheckoutRecord's callback set, which is a
                    // fresh grouping made for this call.
                    it.remove();
                }
            }

            result = rules.size() > 0;
        }

        return result;
    }

    /**
     * setRuleSet clears it at the start of each rebuild and sets it when any zone lists a beacon
     * with a MAC address.
     */
    private boolean beaconFound = false;
    Set<Itinerary> getRuleSet() {
        return this.ruleSet;
    }

    /**
     * Latest fix from the location or beacon callbacks; it feeds event data and the re-evaluation
     * in setListening.
     */
    private Location lastLocation = null;
    /**
     * Anchor of the last high-accuracy path search; it is cleared after 20000 ms or on a network
     * fix.
     */
    private Location lastCheckLocation = null;
    @Override
    public void onBeaconsLost(Collection<BeaconProximity> lostBeacons, Location location) {
        // The tracker hands on null when the phone knows no fix; the engine's last fix stands in.
        if(location == null) {
            location = this.lastLocation;
        }

        ArrayList zones = this.checkoutManager.onBeaconsLost(lostBeacons, location, true);
        if(zones != null && zones.size() > 0) {
            Iterator ruleIterator = zones.iterator();

            while(ruleIterator.hasNext()) {
                Itinerary rule = (Itinerary)ruleIterator.next();
                long expiry = location.getTime() + (long)(1000.0D * FenceDataExtractor.getFenceRadius(rule));
                this.zoneExpiry.put(FenceDataExtractor.getFenceName(rule), expiry);
            }

            this.fencesChangeTracker.reset();
        }

    }

    /**
     * Applies the same expiry rule as onBeaconsLost to the zones the checkout manager reports as
     * exited. After release the checkout manager is null, so this returns null.
     */
    ArrayList<Itinerary> checkLocation(Location location) {
        ArrayList zones = null;
        if(this.checkoutManager != null) {
            zones = this.checkoutManager.verifyCheckOut(location);
        }

        if(zones != null && zones.size() > 0) {
            Iterator ruleIterator = zones.iterator();

            while(ruleIterator.hasNext()) {
                Itinerary rule = (Itinerary)ruleIterator.next();
                long expiry = location.getTime() + (long)(1000.0D * FenceDataExtractor.getFenceRadius(rule));
                this.zoneExpiry.put(FenceDataExtractor.getFenceName(rule), expiry);
            }

            this.fencesChangeTracker.reset();
        }

        return zones;
    }

    boolean hasBeacons() {
        return this.beaconFound;
    }

    /**
     * Returns the beacons, taken from all rules, whose geometry equals one found in a circle
     * around the fix, or null when none match. The radius is the accuracy plus the larger of 30
     * and half the accuracy: accuracy 40 gives 40 + 30 = 70, and accuracy 100 gives 100 + 50 =
     * 150.
     */
    HashSet<Beacon> findBeaconsNear(Location location) {
        HashSet beaconhits = null;
        synchronized (this.lock) {
            double margin = (double)location.getAccuracy() * this.marginFactor;
            margin = 30.0D > margin?30.0D:margin;
            Circle query = new Circle(location.getLatitude(), location.getLongitude(), (double)location.getAccuracy() + margin);
            this.expireZones(location.getTime());
            Collection hits = this.beaconIndex.search(query);
            if(hits != null) {
                Iterator hitIterator = hits.iterator();

                while(hitIterator.hasNext()) {
                    Geometry g = (Geometry)hitIterator.next();
                    Iterator ruleIterator = this.ruleSet.iterator();

                    while(ruleIterator.hasNext()) {
                        Itinerary rule = (Itinerary)ruleIterator.next();
                        Collection criteria = FenceDataExtractor.getSpatialCriteria(rule);
                        Iterator criterionIterator = criteria.iterator();

                        while(criterionIterator.hasNext()) {
                            SpatialCriterion criterion = (SpatialCriterion)criterionIterator.next();
                            if(criterion instanceof BeaconTrigger) {
                                Beacon beacon = ((BeaconTrigger)criterion).getBeacon();
                                // Matching here uses equals, unlike the reference matching in the
                                // grouping methods.
                                if(beacon.getGeometry().equals(g)) {
                                    if(beaconhits == null) {
                                        beaconhits = new HashSet();
                                    }

                                    beaconhits.add(beacon);
                                }
                            }
                        }
                    }
                }

                return beaconhits;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the map itself, so callers see, and can change, the suppression times.
     */
    public Map<String, Long> getZoneExpiry() {
        return this.zoneExpiry;
    }
}
