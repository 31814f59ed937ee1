/*
 * A beacon record: its proximity UUID, major and minor numbers, range, transmit power, device
 * type, MAC address, privacy flag, label, owning customer and location. As a GeoJSON feature, its
 * geometry is the location's point and its properties map carries the other fields, which
 * setGeoJSONProperties reads back in the same encoding. As a spatial object, it offers a circle
 * around the location that is built on first use and cached.
 */
package au.com.melmeren.application.model.beacon;

import au.com.melmeren.application.model.customer.Customer;
import au.com.melmeren.beans.ViewRestricted;
import au.com.melmeren.model.BaseEntity;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.model.geo.Location;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.json.IGeoJSONFeature;
import au.com.melmeren.model.geo.json.IGeoJSONGeometry;
import au.com.melmeren.util.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Beacon extends BaseEntity implements ISpatialObject, IGeoJSONFeature { 

    private String name;
    
    private String description;
    
    private UUID proximityUUID;
    
    /**
     * Added to the location's accuracy to size the circle that getGeometry returns.
     */
    private int range;
    
    private int major;
    
    private int minor;
    
    /**
     * Written to GeoJSON as its ordinal (IOS 0, Android 1, Both 2) and read back by indexing
     * DeviceType.copyValues().
     */
    private DeviceType type;
    
    private String macAddress;
    
    private boolean isPrivate;
    
    /**
     * Carried in the GeoJSON properties as the object itself, and not compared by equals.
     */
    private Customer customer;
    
    private Location location;
    
    private String label;
    
    /**
     * Starts at 1, the same value setGeoJSONProperties uses when the map has no txPower.
     */
    private int txPower = 1;
    
    // Lazily built from the location and range
    private Geometry geometry;
    
    public Beacon() {
        this.isPrivate = false;
    }
    
    @ViewRestricted
    @Override    
    public IGeoJSONGeometry getGeoJSONGeometry() {        
        // Null when no location has been set, so such a beacon serializes with no geometry.
        return location == null ? null : location.getPoint();
    }
    
    @Override
    public void setGeoJSONGeometry(IGeoJSONGeometry geometry) { 
    }
    
    public String getName() {
        return name;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    /**
     * Resets the cached geometry, so the next getGeometry builds it from the new location.
     */
    public void setLocation(Location location) {
        this.location = location;
        this.geometry = null;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setProximityUUID(UUID proximityUUID) {      
        this.proximityUUID = proximityUUID;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    } 
    
    public String getDescription() {
        return description;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public Location getLocation() {
        return location;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Resets the cached geometry too, so the next getGeometry widens it by the new range.
     */
    public void setRange(final int range){
        this.range = range;
        this.geometry = null;
    }
    
    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    
    public void setTxPower(int txPower){
        this.txPower  = txPower;
    }

    public int getRange(){
    	return range;
    }

    /**
     * Two beacons match only when their classes are identical, BaseEntity's equality holds and
     * every field except customer and the cached geometry agrees. Reference fields are compared
     * null-safely, so two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Beacon beacon = (Beacon) o;

        if (range != beacon.range) return false;
        if (major != beacon.major) return false;
        if (minor != beacon.minor) return false;
        if (txPower != beacon.txPower) return false;
        if (isPrivate != beacon.isPrivate) return false;
        if (proximityUUID != null ? !proximityUUID.equals(beacon.proximityUUID) : beacon.proximityUUID != null)
            return false;
        if (name != null ? !name.equals(beacon.name) : beacon.name != null) return false;
        if (description != null ? !description.equals(beacon.description) : beacon.description != null) return false;
        if (type != null ? !type.equals(beacon.type) : beacon.type != null) return false;
        if (macAddress != null ? !macAddress.equals(beacon.macAddress) : beacon.macAddress != null) return false;
        if (label != null ? !label.equals(beacon.label) : beacon.label != null) return false;
        return location != null ? location.equals(beacon.location) : beacon.location == null;

    }

    public int getTxPower() {
        return txPower;
    }



    @ViewRestricted
    @Override
    public Map<String, Object> getGeoJSONProperties() {
        // Label is not written, and setGeoJSONProperties leaves label unchanged, so a label
        // survives a round trip through the map.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("name", name);
        properties.put("description", description);
        // The UUID goes in as its string form; the reader treats a blank or missing value as no
        // UUID.
        properties.put("proximityUUID", proximityUUID == null ? null : proximityUUID.toString());
        properties.put("range", range);
        properties.put("major", major);
        properties.put("minor", minor);
        // Stored as the ordinal, so Android becomes 1; the reader indexes the constants by this
        // number.
        properties.put("type", type == null ? null : type.ordinal());
        properties.put("macAddress", macAddress);
        properties.put("isPrivate", isPrivate);
        properties.put("customer", customer);
        properties.put("location", location);
        properties.put("txPower", txPower);
        return properties;
    }

    @Override
    public Geometry getGeometry() {
        if (geometry == null) {
            if (location == null) {
                // Without a location, the circle has radius 0 at Point.Origin, so callers get a
                // geometry instead of null. This circle is cached as well, until setLocation
                // replaces the location.
                geometry = new Circle(Point.Origin, 0.0);
            } else {
                // The radius is the location's accuracy plus the range: accuracy 5 and range 20
                // give a circle of radius 25 around the location's point.
                geometry = new Circle(location.getPoint(), location.getAccuracy() + range);
            }
        }
        return geometry;
    }

    @ViewRestricted
    @Override
    public void setGeoJSONProperties(Map<String, Object> properties) {
        // Reads the map as getGeoJSONProperties writes it: the UUID as a string, the type as an
        // ordinal, customer and location as objects.
        name = (String)properties.get("name");
        description = (String)properties.get("description");
        // A blank or missing string yields no UUID; any other string goes through UUID.fromString,
        // which throws IllegalArgumentException if it is not a valid UUID.
        proximityUUID = Strings.isBlank((String)properties.get("proximityUUID")) ? null : UUID.fromString((String)properties.get("proximityUUID"));
        // A missing number reads as 0; a present value must be an Integer, or the cast throws
        // ClassCastException.
        range = properties.get("range") == null ? 0 : (Integer)properties.get("range");
        major = properties.get("major") == null ? 0 : (Integer)properties.get("major");
        minor = properties.get("minor") == null ? 0 : (Integer)properties.get("minor");
        // A missing type reads as Both. Otherwise the Integer is an ordinal, so 0 gives IOS and a
        // number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        type = properties.get("type") == null ? DeviceType.Both : DeviceType.copyValues()[(Integer)properties.get("type")];
        macAddress = (String)properties.get("macAddress");
        // A missing isPrivate means false, the constructor's default.
        isPrivate = properties.get("isPrivate") == null ? false : (Boolean)properties.get("isPrivate");
        customer = (Customer)properties.get("customer");
        location = (Location)properties.get("location");
        txPower = (properties.get("txPower") == null) ? 1 : (Integer)properties.get("txPower");
        // Location and range may both have changed, so the cached circle is dropped for
        // getGeometry to rebuild.
        geometry = null;
    }
}
