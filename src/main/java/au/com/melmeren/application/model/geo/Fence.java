/*
 * A named region: a geometry plus a name, description, colour, application id and an Accuracy
 * level. As a GeoJSON feature, the geometry is passed through when it implements the GeoJSON
 * geometry interface, and the remaining fields travel in a properties map that
 * setGeoJSONProperties reads back. getGeometry and setGeometry give direct access to the same
 * geometry field.
 */
package au.com.melmeren.application.model.geo;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.beans.ViewRestricted;
import au.com.melmeren.util.HashCodes;
import au.com.melmeren.model.BaseEntity;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.ISpatialObject;
import au.com.melmeren.model.geo.json.IGeoJSONFeature;
import au.com.melmeren.model.geo.json.IGeoJSONGeometry;

import java.util.HashMap;
import java.util.Map;

public final class Fence extends BaseEntity implements ISpatialObject, IGeoJSONFeature {

    private Geometry geometry;
    private String name;
    private Accuracy accuracy;
    private String description;
    private String color;
    private String applicationId;
    
    public Fence() {
    }

    /**
     * Passes the id to BaseEntity; every other field stays null.
     */
    public Fence(String id) {
        super(id);
    }

    /**
     * Leaves accuracy, description, colour and application id null.
     */
    public Fence(String name, Geometry geometry) {
        this.name = name;
        this.geometry = geometry;
    }

    /**
     * Returns null both when no geometry is set and when the stored geometry is not an
     * IGeoJSONGeometry, so such a fence serializes without geometry.
     */
    @ViewRestricted
    @Override
    public IGeoJSONGeometry getGeoJSONGeometry() { 
        return geometry instanceof IGeoJSONGeometry ? (IGeoJSONGeometry)geometry : null; 
    }

    @ViewRestricted
    @Override
    public void setGeoJSONGeometry(IGeoJSONGeometry geometry) { 
        if (geometry == null) {
            this.geometry = null;
        } else {
            // The assert runs only when assertions are enabled; without them, a non-Geometry
            // argument fails at the cast below with ClassCastException.
            assert geometry instanceof Geometry;
            this.geometry = (Geometry)geometry;
        }
    }

    @ViewRestricted
    @Override    
    public Map<String, Object> getGeoJSONProperties() {
        // Accuracy goes in as its number, which setGeoJSONProperties parses back as an index.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("name", name);
        properties.put("description", description);
        properties.put("color", color);
        properties.put("applicationId", applicationId);
        properties.put("accuracy", accuracy == null ? null : accuracy.getAccuracy());
        return properties;
    }

    @ViewRestricted
    @Override    
    public void setGeoJSONProperties(Map<String, Object> properties) {
        // Absent string keys set their fields to null. Geometry is not touched here, so it is set
        // separately through setGeoJSONGeometry.
        color = (String)properties.get("color");
        name = (String)properties.get("name");
        description = (String) properties.get("description");
        applicationId = (String) properties.get("applicationId");
        // Parses the value's text, so both Integer 1 and the string "1" give High. A number other
        // than 0 or 1 throws ArrayIndexOutOfBoundsException, and non-numeric text throws
        // NumberFormatException.
        accuracy = properties.get("accuracy") == null ? null : Accuracy.values()[new Integer(properties.get("accuracy").toString())];
    }

    public Accuracy getAccuracy() {
        return accuracy;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    public String getName() {
        return name;
    }

    public void setAccuracy(Accuracy accuracy) {
        this.accuracy = accuracy;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Uses instanceof, which for a final class admits only Fences, then BaseEntity equality, then
     * each field null-safely, with the geometry compared through Equalities.equalsNullSafe.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Fence)) return false;
        if (!super.equals(o)) return false;

        Fence fence = (Fence) o;

        if ((color != null) ? !color.equals(fence.color) : (fence.color != null)) return false;
        if ((description != null) ? !description.equals(fence.description) : (fence.description != null))
            return false;
        if ((geometry != null) ? !Equalities.equalsNullSafe(geometry, fence.geometry) : (fence.geometry != null))
            return false;
        if ((name != null) ? !name.equals(fence.name) : (fence.name != null)) return false;
        if ((applicationId != null) ? !applicationId.equals(fence.applicationId) : (fence.applicationId != null))
            return false;
        return !((accuracy != null) ? !accuracy.equals(fence.accuracy) : (fence.accuracy != null));
    }
    
    /**
     * Combines BaseEntity's hash with geometry, name, description, colour and application id.
     * Accuracy is left out, which still keeps equal fences hashing alike, but fences that differ
     * only in accuracy share a hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = (31 * result) + ((geometry != null) ? HashCodes.hash(geometry) : 0);
        result = (31 * result) + ((name != null) ? name.hashCode() : 0);
        result = (31 * result) + ((description != null) ? description.hashCode() : 0);
        result = (31 * result) + ((color != null) ? color.hashCode() : 0);
        result = (31 * result) + ((applicationId != null) ? applicationId.hashCode() : 0);
        return result;
    }
}
