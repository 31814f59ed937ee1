/*
 * Criterion provider whose get() returns the zone engine's fence set itself, not a copy, so later
 * changes to the engine show through.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.rule.CriterionProvider;

import java.util.Set;

/**
 * Supplies the zone engine's fence set.
 */
class FenceSetSupplier implements CriterionProvider {
    final ZoneEngine state;

    FenceSetSupplier(ZoneEngine state){
        this.state = state;
    }

    public Set<Fence> getFences(){
        return state.fences;
    }

    @Override
    public Object get() {
        return getFences();
    }
}
