package au.com.melmeren.application.model.trigger.rule;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.beacon.BeaconProximity;
import au.com.melmeren.application.model.trigger.TriggerType;
import au.com.melmeren.beans.Equalities;
import au.com.melmeren.rule.CriterionRule;
import au.com.melmeren.rule.SpatialCriterion;
import au.com.melmeren.model.Status;
import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.util.HashCodes;

import java.util.Set;

/**
 * Rule for trigger relating to device location relative to specific beacon
 *
 */
public class BeaconTrigger extends CriterionRule<Set<BeaconProximity>> implements SpatialCriterion, Comparable {

    private Beacon beacon;
    private Proximity proximity;
    /**
     * Starts ACTIVE and is not read or changed anywhere in this class.
     */
    private Status status = Status.ACTIVE;

    /**
     * Get the target beacon
     *
     * @return The Beacon
     */
    public Beacon getBeacon() {
        return beacon;
    }

    /**
     * Set the proximity state for this trigger assessment
     *
     * @param proximity
     */
    public void setProximity(Proximity proximity) {
        this.proximity = proximity;
    }

    /**
     * Set the target beacon
     *
     * @param beacon
     */
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    @Override
    public boolean assess(Set<BeaconProximity> beaconProximities) {
        // A null set throws here; an empty set gives false.
        for (BeaconProximity b: beaconProximities){
            if (b.getBeacon().equals(this.beacon)){
                //if we haven't got a proxmity associated then that means device is nearby the beacon
                if (b.getProximity() == null){
                    return true;
                }
                //assess proximity associated to determine if within the value specified
                if (b.getProximity().ordinal() <= proximity.ordinal()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get trigger proximity
     *
     * @return proximity value
     */
    public Proximity getProximity() {
        return proximity;
    }

    @Override
    public String getKey() {
        return TriggerType.Beacons.toString();
    }

    @Override
    public int compareTo(Object o) {

        // Compares by id across both beacon and fence triggers, so the two can be sorted together;
        // any other type compares as 0.
        if (o instanceof BeaconTrigger)
            return this.getBeacon().getID().compareTo(((BeaconTrigger) o).getBeacon().getID());
        else if (o instanceof FenceTrigger)
            return this.getBeacon().getID().compareTo(((FenceTrigger) o).getFence().getID());
        else
            return 0;
    }

    @Override
    public ISpatialObject getSpatialObject() {
        return beacon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BeaconTrigger)) return false;

        BeaconTrigger that = (BeaconTrigger) o;

        // getCacheKey must not return null here, since equals is called on it directly.
        if(!that.getCacheKey().equals(this.getCacheKey())) return false;
        if (beacon != null ? !Equalities.equalsNullSafe(beacon,that.beacon) : that.beacon != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the beacon, which is consistent because equal triggers need equal beacons.
        return beacon != null ? HashCodes.hash(beacon) : 0;
    }
}
