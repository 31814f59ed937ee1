package au.com.melmeren.model.geo;

/**
 * A shape in latitude/longitude degrees: Point, Circle, BoundingBox or a Polygonal (Polygon, LineString).
 */
public interface Geometry {
}
