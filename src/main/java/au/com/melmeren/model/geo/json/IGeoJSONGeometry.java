package au.com.melmeren.model.geo.json;

/**
 * A geometry that has a GeoJSON form (Point, Polygon).
 */
public interface IGeoJSONGeometry {
}
