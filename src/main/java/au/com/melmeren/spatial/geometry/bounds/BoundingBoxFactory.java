package au.com.melmeren.spatial.geometry.bounds;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.IPolygonal;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.spatial.geometry.metric.DistanceCalculator;

/**
 * Makes the latitude/longitude bounds of shapes.
 */
public final class BoundingBoxFactory {

    /**
     * The calculator is not used, and each call builds a new factory.
     */
    public static BoundingBoxFactory of(DistanceCalculator calculator) {
        // Bounds of vertex lists are taken in degrees and need no metric.
        return new BoundingBoxFactory();
    }

    /**
     * The least and greatest latitude and longitude of the vertices; with no vertices the box is empty
     * (south +infinity, north -infinity) and meets nothing.
     */
    public BoundingBox boundsOf(IPolygonal polygonal) {
        double south = Double.POSITIVE_INFINITY;
        double west = Double.POSITIVE_INFINITY;
        double north = Double.NEGATIVE_INFINITY;
        double east = Double.NEGATIVE_INFINITY;
        // Longitudes are compared as plain numbers, so vertices at 179 and -179 give west -179 and
        // east 179.
        for (Point p : polygonal.getVertices()) {
            south = Math.min(south, p.getLatitude());
            north = Math.max(north, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        BoundingBox box = new BoundingBox();
        box.setNorthEast(new Point(north, east));
        box.setSouthWest(new Point(south, west));
        return box;
    }
}
