/*
 * Exposes the zone engine's beacon set through CriterionProvider; get returns owner.beacons itself
 * at call time, not a copy.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.application.model.beacon.BeaconProximity;
import au.com.melmeren.rule.CriterionProvider;

import java.util.Set;

// Provides the current beacon set of the zone engine.
class ItemSource implements CriterionProvider {
    final ZoneEngine owner;

    ItemSource(ZoneEngine owner) {
        this.owner = owner;
    }

    public Set<BeaconProximity> getItems() {
        return owner.beacons;
    }

    @Override
    public Object get() {
        return getItems();
    }
}
