package au.com.melmeren.point.net.engine;

import android.location.Location;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.geo.Fence;

/**
 * Location trigger holder. Includes location, trigger transition data and zone information.
 *
 * @hide
 */
class LocationEventData  {

    /**
     * Location where the event occurred
     */
    private Location location;
    /**
     * Reference identifier
     */
    private String reference;
    /**
     * Primary identifier
     */
    private String primaryId;
    /**
     * Secondary identifier
     */
    private String secondaryId;
    /**
     * User payload data
     */
    private String payload;
    /**
     * Zone meta-data associated to this event
     */
    private ZoneInfo zoneInfo;


    /**
     * Fence reference model
     */
    private Fence fence;

    /**
     * Beacon event information
     */
    private Beacon beacon;

    /**
     * Proximity reference model
     */
    private Proximity proximity;


    /**
     * Returns null when no zone info is attached; getZoneName follows the same rule.
     */
    public String getZoneId() {
        if (zoneInfo != null) {
            return zoneInfo.getZoneId();
        }

        return null;
    }

    /**
     * Default constructor
     */
    public LocationEventData() {
    }

    /**
     * Replace the location data stored by this object
     * @param location
     *          location data to be stored
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Stores the information about an entered proximity trigger
     *
     * @param proximity
     *          Proximity reference to store
     */
    public void setProximity(Proximity proximity) {
        this.proximity = proximity;
    }


    /**
     * Add a beacon event associated to the location trigger data
     * @param beacon
     *          Beacon transition
     */
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }


    /**
     * Add a fence event associated to the location trigger data
     * @param fence
     *          Fence transition
     */
    public void setFence(Fence fence) {
        this.fence = fence;
    }

    /**
     * Attach zone meta-data to this event
     * @param zoneInfo
     *          User zone associated to this location
     */
    public void setZoneInfo(ZoneInfo zoneInfo) {
        this.zoneInfo = zoneInfo;
    }

    /**
     * Store additional custom payload
     * @param payload
     *          Data to be stored in the location object
     */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * @return User defined payload string
     */
    public String getPayload() {
        return payload;
    }

    /**
     * Set the primary identifier
     * @param primaryId
     *          Primary identifier
     */
    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    /**
     * @return geofence model
     */
    public Fence getFence() {
        return fence;
    }

    /**
     * Set the secondary identifier
     * @param secondaryId
     *          Secondary identifier
     */
    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    /**
     * @return associated zone name
     */
    public String getZoneName() {
        if (zoneInfo != null) {
            return zoneInfo.getZoneName();
        }

        return null;
    }

    /**
     * Set the reference identifier associated to this location trigger
     * @param reference
     *          Reference identifier
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * @return primary identifier
     */
    public String getPrimaryId() {
        return primaryId;
    }

    /**
     * @return secondary identifier
     */
    public String getSecondaryId() {
        return secondaryId;
    }

    /**
     * @return Associated location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @return Model associated to the beacon transition
     */
    public Beacon getBeacon() {
        return beacon;
    }

    /**
     * @return Cached data associated to the current zone
     */
    public ZoneInfo getZoneInfo() {
        return zoneInfo;
    }

    /**
     * @return Reference identifier (if available)
     */
    public String getReference() {
        return reference;
    }

    public Proximity getProximity() {
        return proximity;
    }
}
