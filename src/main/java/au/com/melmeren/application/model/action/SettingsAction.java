package au.com.melmeren.application.model.action;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.engine.model.region.Itinerary;
import au.com.melmeren.trigger.TriggerRecord;
import au.com.melmeren.util.HashCodes;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings action with a key, a value and a set of items
 */
public class SettingsAction extends TriggerRecord {

    private boolean active;
    private boolean visible;
    private double distance;
    private String label2;
    private String key;
    private String value;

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
     * Set the secondary label
     *
     * @param label2 New secondary label
     */
    public void setLabel2(String label2) {
        this.label2 = label2;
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
     * Set the key
     *
     * @param key The key
     */
    public void setKey(String key) {
        this.key = key;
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
     * Get the secondary label
     *
     * @return label2
     */
    public String getLabel2() {
        return label2;
    }

    /**
     * Set the value to save
     *
     * @param value The value to save
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Get the key
     *
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * Get the value
     *
     * @return value
     */
    public String getValue() {
        return value;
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
        if (label2 != null ? !label2.equals(that.label2) : that.label2 != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        // Unlike the other subclasses, this skips super.equals, so inherited label and id play no
        // part in equality.
        return !(value != null ? !value.equals(that.value) : that.value != null);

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
        result = 31 * result + (label2 != null ? label2.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
