/*
 * A timestamped position reading made of location, bearing, time and position accuracy, with plain
 * accessors. Equality and hashing ignore positionAccuracy and compare time only to the second, so
 * samples at the same place and bearing whose times match to the second are equal.
 */
package au.com.melmeren.application.model.geo;

import au.com.melmeren.beans.DateComparison;
import au.com.melmeren.beans.Equalities;
import au.com.melmeren.util.HashCodes;
import au.com.melmeren.model.geo.Location;

import java.util.Date;

public final class PositionSample {
    private Location location;
    private float bearing;
    private Date time;
    /**
     * Not part of equals or hashCode, so samples that differ only here are equal.
     */
    private float positionAccuracy;

    public PositionSample() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PositionSample)) return false;

        PositionSample that = (PositionSample) o;

        if ((location != null) ? !Equalities.equalsNullSafe(location, that.location) : (that.location != null))
            return false;
        if (bearing != that.bearing) return false;
        // Times equal to the second count as equal, and hashCode hashes them to the second too.
        return !((time != null) ? DateComparison.compareIgnoringMillis(time, that.time) != 0 : that.time != null);
    }
    
    public float getBearing() {
        return bearing;
    }

    public Location getLocation() {
        return location;
    }

    public float getPositionAccuracy() {
        return positionAccuracy;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public int hashCode() {
        int result = (location != null) ? HashCodes.hash(location) : 0;
        // Bearings 0.0 and -0.0 are equal under the != test in equals, so both hash to 0 here;
        // other bearings hash by their float bits.
        result = (31 * result) + ((bearing != +0.0f) ? Float.floatToIntBits(bearing) : 0);
        result = (31 * result) + ((time != null) ? DateComparison.hashIgnoringMillis(time) : 0);
        return result;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPositionAccuracy(float positionAccuracy) {
        this.positionAccuracy = positionAccuracy;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
