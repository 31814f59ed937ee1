package au.com.melmeren.model.geo.json;

import java.util.Map;

/**
 * An object seen as a GeoJSON Feature: a geometry and a map of properties.
 */
public interface IGeoJSONFeature {

    IGeoJSONGeometry getGeoJSONGeometry();

    void setGeoJSONGeometry(IGeoJSONGeometry geometry);

    /**
     * The Feature's properties member: names mapped to values of any type, kept apart from the
     * geometry.
     */
    Map<String, Object> getGeoJSONProperties();

    void setGeoJSONProperties(Map<String, Object> properties);
}
