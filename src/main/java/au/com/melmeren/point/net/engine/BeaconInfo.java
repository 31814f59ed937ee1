package au.com.melmeren.point.net.engine;

import au.com.melmeren.model.geo.Point;

/**
 * Most setters are protected, so only the package or subclasses fill in beacon details;
 * description and Tx power stay public.
 */
public class BeaconInfo {
    /**
     * Attributes of a beacon.
     */

    private String description;
    private String id;
    private au.com.melmeren.model.geo.Point location;
    private String macAddress;
    private String name;
    /**
     * Range and Tx power default to zero until they are set.
     */
    private int range;
    private int txPower;

    /**
     * This is the description given to the beacon.
     */
    public String getDescription() {
        return description;
    }

    /**
     * This is the id of the beacon.
     */
    public String getId() {
        return id;
    }

    /**
     * This is the location of the beacon.
     */
    public Point getLocation() {
        return location;
    }

    /**
     * This is the Mac Address of the beacon.
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * This is the name of the beacon.
     */
    public String getName() {
        return name;
    }

    /**
     * This is the range of the beacon.
     */
    public int getRange() {
        return range;
    }

    /**
     * This is the Tx Power for the beacon.
     */
    public int getTxPower() {
        return txPower;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    protected void setId(String id) {
        this.id = id;
    }

    protected void setLocation(Point location) {
        this.location = location;
    }

    protected void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setRange(int range) {
        this.range = range;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }
}
