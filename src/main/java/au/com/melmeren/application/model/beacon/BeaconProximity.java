/*
 * Holds a beacon together with a Proximity value as a plain pair; the setters accept any value,
 * null included, and nothing checks that the two belong together.
 */
package au.com.melmeren.application.model.beacon;

import au.com.melmeren.application.model.Proximity;

public class BeaconProximity {
    private Beacon beacon;
    private Proximity proximity;
    
    public Beacon getBeacon() {
        return beacon;
    }
    
    public void setProximity(Proximity proximity) {
        this.proximity = proximity;
    }
    
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }
    
    public Proximity getProximity() {
        return proximity;
    }
}
