package au.com.melmeren.application.model.action;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.engine.model.region.Itinerary;
import au.com.melmeren.trigger.TriggerRecord;
import au.com.melmeren.util.HashCodes;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings action with a zone id, a zone name, a zone description and a set of items
 */
public class SettingsAction extends TriggerRecord {

    private boolean active;
    private boolean visible;
    private double distance;
    private String zoneId;
    private String zoneName;
    private String zoneDescription;

    /**
     * Starts as an empty set, not null, so the null branches in equals and hashCode apply only if
     * something sets it to null.
     */
    private Set<Itinerary> items = new HashSet<Itinerary>();

    /**
     * Set the distance
     *
     * @param distance The distance
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Set the zone id
     *
     * @param zoneId New zone id
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Set the active value
     *
     * @param active The active value
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Check if settings is active
     *
     * @return active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Get the distance
     *
     * @return distance
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Set the zone name
     *
     * @param zoneName The zone name
     */
    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Set the visibility state
     *
     * @param visible The visibility state
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Get the zone id
     *
     * @return zoneId
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * Set the zone description
     *
     * @param zoneDescription The zone description
     */
    public void setZoneDescription(String zoneDescription) {
        this.zoneDescription = zoneDescription;
    }

    /**
     * Get the zone name
     *
     * @return zoneName
     */
    public String getZoneName() {
        return zoneName;
    }

    /**
     * Get the zone description
     *
     * @return zoneDescription
     */
    public String getZoneDescription() {
        return zoneDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class check is used, so a subclass is never equal to a plain SettingsAction.
        if (o == null || getClass() != o.getClass()) return false;

        SettingsAction that = (SettingsAction) o;

        if (active != that.active) return false;
        if (visible != that.visible) return false;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
        if (Double.compare(that.distance, distance) != 0) return false;
        // The items sets are compared through Equalities.equalsNullSafe instead of Set.equals.
        if (items != null ? !Equalities.equalsNullSafe(items, that.items) : that.items != null) return false;
        if (zoneId != null ? !zoneId.equals(that.zoneId) : that.zoneId != null) return false;
        if (zoneName != null ? !zoneName.equals(that.zoneName) : that.zoneName != null) return false;
        // Unlike the other subclasses, this skips super.equals, so inherited label and id play no
        // part in equality.
        return !(zoneDescription != null ? !zoneDescription.equals(that.zoneDescription) : that.zoneDescription != null);

    }

    @Override
    public int hashCode() {
        // Leaves out the inherited fields, as equals does.
        int result = active ? 1 : 0;
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + (items != null ? HashCodes.hash(items) : 0);
        long temp;
        // Folds the 64-bit pattern into 32 bits, the same way Double.hashCode does.
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (zoneId != null ? zoneId.hashCode() : 0);
        result = 31 * result + (zoneName != null ? zoneName.hashCode() : 0);
        result = 31 * result + (zoneDescription != null ? zoneDescription.hashCode() : 0);
        return result;
    }
}
