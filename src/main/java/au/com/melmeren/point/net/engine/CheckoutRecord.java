package au.com.melmeren.point.net.engine;

import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.rule.SpatialCriterion;
import au.com.melmeren.engine.model.region.Itinerary;

import java.util.HashSet;
import java.util.Set;

/**
 * Internal state representation for storing temporary data during event processing.
 *
 * @hide
 */
class CheckoutRecord {

    /**
     * Active state flag
     */
    private boolean active = false;
    /**
     * Spatial objects relevant to the event
     */
    private Set<ISpatialObject> spatialObjects;
    /**
     * Conditional requirements relevant to the event
     */
    private Set<SpatialCriterion> listeners;
    /**
     * Related callback itineraries
     */
    private Set<Itinerary> callbacks;
    /**
     * Related callback/check-in action
     */
    private CheckInAction model;

    /**
     * @return Spatial objects relevant to the event
     */
    Set<ISpatialObject> getSpatialObjects() {
        // Null until the first addSpatialObject and again after clear, so callers must allow for
        // null.
        return spatialObjects;
    }

    /**
     * Configure the event callback
     *
     * @param model
     *            Callback associated with this event
     */
    public void setModel(CheckInAction model) {
        this.model = model;
    }

    /**
     * @param listener
     *            Conditional criterion to be added
     */
    void addListener(SpatialCriterion listener) {
        // Sets are created on first add, so the getters return null until something has been added
        // and again after clear.
        if (listeners == null) {
            listeners = new HashSet<>();
        }

        // The HashSet drops a duplicate, as judged by the criterion's own equals and hashCode.
        listeners.add(listener);
    }

    /**
     * @param callback
     *            A relevant callback itinerary to be added
     */
    void addCallback(Itinerary callback) {
        if (callbacks == null) {
            callbacks = new HashSet<>();
        }

        // The HashSet drops a duplicate, as judged by the itinerary's own equals and hashCode.
        callbacks.add(callback);
    }

    /**
     * Associates a spatial object with this state.
     *
     * @param spatialObject
     *            Spatial object to be added
     */
    void addSpatialObject(ISpatialObject spatialObject) {
        if (spatialObjects == null) {
            spatialObjects = new HashSet<>();
        }

        // An object already held is not added twice; equality is decided by the object's own
        // methods.
        spatialObjects.add(spatialObject);
    }

    /**
     * Set active state (event triggered)
     *
     * @param state
     *            active/inactive state
     */
    public void setActive(boolean state) {
        // Only this setter changes the flag; clear leaves it as it is.
        this.active = state;
    }

    /**
     * @return Conditional criteria collected for this state
     */
    Set<SpatialCriterion> getListeners() {
        // Returns the set itself, not a copy, so changes made by the caller change this record.
        return listeners;
    }

    /**
     * @return Aggregated list of callbacks affected by objects in this region
     */
    Set<Itinerary> getCallbacks() {
        return callbacks;
    }

    /**
     * @return Configured region callback
     */
    public CheckInAction getModel() {
        // Survives clear, so a reused record keeps its action.
        return model;
    }

    /**
     * Remove all collected spatial objects, listeners and callbacks
     */
    public void clear() {
        // Clear resets the collections to null but leaves the active flag and the model untouched.
        spatialObjects = null;
        listeners = null;
        callbacks = null;
    }

    /**
     * Validate if this state has enough data to be considered valid
     *
     * @return Final validation
     */
    public boolean isReady() {
        // Ready only when all three sets exist and are non-empty. The non-short-circuit & still
        // evaluates every operand, but each is null-guarded.
        return (spatialObjects != null && spatialObjects.size() > 0) &
                (listeners != null && listeners.size() > 0) &
                (callbacks != null && callbacks.size() > 0);
    }
}
