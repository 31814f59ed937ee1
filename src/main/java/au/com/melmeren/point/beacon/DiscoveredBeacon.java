/*
 * Holds one device sighting, made of its address and the RSSI it was seen with, and turns that
 * RSSI into a distance and a Proximity bucket; equality and hashing use the address alone.
 */
package au.com.melmeren.point.beacon;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.beans.error.SdkException;

class DiscoveredBeacon {

    private String address;
    private int rssi;

    private DiscoveredBeacon() {
        throw new SdkException();
    }

    public DiscoveredBeacon(String address, int rssi) {
        this.address = address;
        this.rssi = rssi;
    }

    /**
     * Estimate distance from the last RSSI.
     *
     * @param txPower the reference RSSI read at 1m in a transmitter.
     * @return distance in metres
     */
    public double estimateDistance(int txPower) {

        // With rssi -50 and txPower -59, the ratio 0.847 gives 0.847^10 ≈ 0.19 m. With rssi -70,
        // the ratio 1.186 gives 0.89976 × 3.73 + 0.111 ≈ 3.46 m.
        double ratio = rssi * 1.0 / txPower;

        if (ratio < 1.0) {
            return Math.pow(ratio, 10.0);
        } else {
            return (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        }
    }

    public String getAddress() {
        return address;
    }

    public Proximity estimateProximity(int txPower) {
        Proximity prox;
        double distance = estimateDistance(txPower);

        // Under 0.5 m is Immediate, 0.5 to 4.0 m inclusive is Near, and beyond that is Far. A NaN
        // distance, as from zero rssi and txPower, fails every test and also ends in Far.
        if (distance < 0.0)
            prox = Proximity.Far ;
        else if (distance < 0.5)
            prox = Proximity.Immediate;
        else if (distance <= 4.0)
            prox = Proximity.Near;
        else
            prox = Proximity.Far;

        return prox;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DiscoveredBeacon && address.equals(((DiscoveredBeacon)o).getAddress());
    }

    @Override
    public int hashCode() {
        return address!=null? address.hashCode() : 0;
    }
}
