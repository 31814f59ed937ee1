package au.com.melmeren.point.beacon;

import android.location.Location;

import au.com.melmeren.application.model.beacon.BeaconProximity;

import java.util.Collection;

/** Interface to assign to a bind / service connection to receive proximity updates */
public interface DiscoveryListener {
    /**
     * The location argument is passed as null by the service.
     */
    void onBeaconsFound(Collection<BeaconProximity> beaconsFound, Location location);
    void onBeaconsLost(Collection<BeaconProximity> beaconsLost, Location location);
}
