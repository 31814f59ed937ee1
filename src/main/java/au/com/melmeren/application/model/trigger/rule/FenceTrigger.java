package au.com.melmeren.application.model.trigger.rule;

import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.application.model.trigger.TriggerType;
import au.com.melmeren.beans.Equalities;
import au.com.melmeren.rule.CriterionRule;
import au.com.melmeren.rule.SpatialCriterion;
import au.com.melmeren.model.Status;
import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.util.HashCodes;

import java.util.Set;

/**
 * Rule for trigger relating to device location relative to specific fence
 *
 */
public class FenceTrigger extends CriterionRule implements SpatialCriterion, Comparable {

    private Fence fence;
    /**
     * Starts ACTIVE and is not read or changed anywhere in this class.
     */
    private Status status = Status.ACTIVE;

    /**
     * Get the target fence
     *
     * @return Target fence
     */
    public Fence getFence() {
        return fence;
    }

    /**
     * Set the target fence
     *
     * @param fence The target fence
     */
    public void setFence(Fence fence) {
        this.fence = fence;
    }

    @Override
    public boolean assess(Object object) {
        // Raw cast: a non-Set argument throws ClassCastException, and Set elements that are not
        // Fence fail inside containsFence.
        return containsFence((Set)object);
    }

    /**
     * Check if fences set contains the fence target
     *
     * @param fences set of fences
     * @return true if fences contains target, false otherwise
     */
    public boolean containsFence(Set<Fence> fences){
        // Checks each element with Fence.equals, so a HashSet's hash lookup is not used; an empty
        // set gives false.
        for(Fence f: fences){
            if (f.equals(this.fence)){
                return true;
            }
        }
        return false;
    }

    @Override
    public String getKey() {
        return TriggerType.Fences.toString();
    }

    @Override
    public int compareTo(Object o) {

        // Uses the same id ordering as BeaconTrigger so mixed lists sort the same way; a null
        // fence or id throws.
        if (o instanceof FenceTrigger)
            return this.getFence().getID().compareTo(((FenceTrigger) o).getFence().getID());
        else if (o instanceof BeaconTrigger)
            return this.getFence().getID().compareTo(((BeaconTrigger) o).getBeacon().getID());
        else
            return 0;
    }

    @Override
    public ISpatialObject getSpatialObject() {
        return fence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FenceTrigger)) return false;

        FenceTrigger that = (FenceTrigger) o;

        // Equality depends only on the target fence, not on any inherited rule state.
        if (fence != null ? !Equalities.equalsNullSafe(fence,that.fence) : that.fence != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return fence != null ? HashCodes.hash(fence) : 0;
    }
}
