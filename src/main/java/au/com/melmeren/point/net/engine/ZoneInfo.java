package au.com.melmeren.point.net.engine;

import au.com.melmeren.application.model.geo.Fence;

import java.util.HashSet;
import java.util.Set;

/**
 *  Class containing information corresponding to a zone
 */
public class ZoneInfo {

    private String zoneId;
    private String zoneName;
    private String description;
    /**
     * Defaults to false, so a zone is not a check-out zone unless set.
     */
    private boolean checkout = false;

    private Set<BeaconInfo> beacons;
    private Set<Fence> fences;
    /**
     * Zones start enabled.
     */
    private boolean enabled = true;
    /**
     * Use this constructor to create ZoneInfo. zoneId is the Id you want to assign to the zone
     * @param zoneId
     */
    public ZoneInfo(String zoneId) {
        this.zoneId = zoneId;
    }

    public ZoneInfo() {

    }

    //Returns true if the beacons contains the given beaconInfo
    private boolean containsBeacon(BeaconInfo beaconInfo)
    {
        // Matches on id, not object equality, so two objects with the same id count as one beacon.
        for (BeaconInfo info : beacons) {
            if (info.getId().equals(beaconInfo.getId())){
                return true;
            }
        }
        return false;
    }

    private boolean containsFence(Fence fence) {
        // Matches on fence ID, so a fence with a repeated ID is not added twice.
        for (Fence info : fences) {
            if (info.getID().equals(fence.getID())){
                return true;
            }
        }
        return false;
    }

    /**
     * Adds beaconInfo to the zone
     * @param beaconInfo
     */
    protected void addBeacon(BeaconInfo beaconInfo)
    {
        // Created lazily; the beacon set may still be null until the first add or get.
        if (beacons == null)
        {
            beacons = new HashSet<>();
        }

        if (!containsBeacon(beaconInfo))
        {
            beacons.add(beaconInfo);
        }
    }

    /**
     * Adds fence to the zone
     * @param fence
     */
    protected void addFence(Fence fence) {
        if (fences == null) {
            fences = new HashSet<>();
        }
        if (!containsFence(fence)) {
            fences.add(fence);
        }

    }

    protected void disableZone()
    {
        enabled = false;
    }

    protected void enableZone()
    {
        enabled = true;
    }

    @Override
    public boolean equals(Object o) {
        // Zone ids are compared ignoring case; anything but a ZoneInfo is not equal.
        if (!(o instanceof ZoneInfo)) {
            return false;
        }
        ZoneInfo zoneInfo = (ZoneInfo) o;
        return zoneId != null ? zoneId.equalsIgnoreCase(zoneInfo.zoneId) : zoneInfo.zoneId == null;
    }

    @Override
    public int hashCode() {
        // Each character's case is folded as equalsIgnoreCase folds it, so equal zones hash alike.
        int hash = 0;
        if (zoneId != null) {
            for (char c : zoneId.toCharArray()) {
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
            }
        }
        return hash;
    }

    /**
     * Never returns null; an empty set is created and stored on first access.
     */
    public Set<BeaconInfo> getBeacons() {
        if (beacons == null) {
            beacons = new HashSet<>();
        }
        return beacons;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Never returns null; an empty set is created and stored on first access.
     */
    public Set<Fence> getFences() {
        if(fences == null) {
            fences = new HashSet<>();
        }
        return fences;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public boolean isCheckOut()
    {
        return this.checkout;
    }

    protected boolean isZoneEnabled()
    {
        return enabled;
    }

    protected void setBeacons(Set<BeaconInfo> beacons) {
        this.beacons = beacons;
    }

    protected void setCheckOut (boolean isCheckOut)
    {
        checkout = isCheckOut;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected void setFences(Set<Fence> fences) {
        this.fences = fences;
    }

    protected void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    protected void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
