/*
 * Criterion provider whose get() wraps the zone engine's current lastTime, read on each call, in a
 * new Date as milliseconds since the epoch.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.rule.CriterionProvider;

import java.util.Date;

/**
 * Supplies the zone engine's last timestamp.
 */
class TimestampSupplier implements CriterionProvider {
    final ZoneEngine state;

    TimestampSupplier(ZoneEngine state){
        this.state = state;
    }

    public Date getTimestamp(){
        return new Date(state.lastTime);
    }

    @Override
    public Object get() {
        return getTimestamp();
    }
}
