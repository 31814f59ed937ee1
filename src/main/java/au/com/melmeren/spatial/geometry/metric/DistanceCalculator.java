package au.com.melmeren.spatial.geometry.metric;

import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;

import java.util.List;

/**
 * The metric of the shape tests: points in degrees, distances in metres.
 */
public interface DistanceCalculator {

    /**
     * Metres between two points.
     */
    double distance(Point a, Point b);

    /**
     * Metres from p to the closest point of the segment from segStart to segEnd.
     */
    double distance(Point p, Point segStart, Point segEnd);

    /**
     * Same result as the three-point distance.
     */
    double distanceToSegment(Point p, Point segStart, Point segEnd);

    /**
     * Visits each segment between neighbouring vertices, and the one from the last back to the first
     * when closed, until the visitor sets done.
     */
    void forEachSegment(List<Point> vertices, SegmentVisitor visitor, boolean closed);

    /**
     * Same walk as forEachSegment.
     */
    void walkSegments(List<Point> vertices, SegmentVisitor visitor, boolean closed);

    /**
     * The point where segment a1-a2 meets segment b1-b2, or null when they do not meet.
     */
    Point intersection(Point a1, Point a2, Point b1, Point b2);
}
