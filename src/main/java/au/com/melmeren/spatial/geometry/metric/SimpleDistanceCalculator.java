package au.com.melmeren.spatial.geometry.metric;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;

import java.util.List;

/**
 * Great-circle distances on a sphere of radius 6,371,000 m; segments are treated as straight lines in
 * degrees, flattened around the tested point to find its closest point.
 */
public class SimpleDistanceCalculator implements DistanceCalculator {

    /**
     * Metres.
     */
    static final double EARTH_RADIUS = 6371e3;

    @Override
    public double distance(Point a, Point b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2);
        double h = (sinLat * sinLat) + (Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon);
        // Clamping keeps asin's argument at 1 or below when rounding pushes it over, which would
        // give NaN. One degree of latitude comes to about 111,195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    @Override
    public double distance(Point p, Point segStart, Point segEnd) {
        return distanceToSegment(p, segStart, segEnd);
    }

    @Override
    public double distanceToSegment(Point p, Point segStart, Point segEnd) {
        // Longitude degrees shrink by cos(latitude) around p; t is the closest point's place on the segment.
        double scale = Math.cos(Math.toRadians(p.getLatitude()));
        double dx = (segEnd.getLongitude() - segStart.getLongitude()) * scale;
        double dy = segEnd.getLatitude() - segStart.getLatitude();
        double px = (p.getLongitude() - segStart.getLongitude()) * scale;
        double py = p.getLatitude() - segStart.getLatitude();
        double lengthSquared = (dx * dx) + (dy * dy);
        // t is clamped to 0..1, so points beyond an end measure to that end, and a zero-length
        // segment measures to its start. For example, segment (0,0)-(0,2) and p (1,1) give t 0.5
        // and the point (0,1), about 111,195 m away.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px * dx) + (py * dy)) / lengthSquared));
        return distance(p, new Point(segStart.getLatitude() + (t * (segEnd.getLatitude() - segStart.getLatitude())),
                segStart.getLongitude() + (t * (segEnd.getLongitude() - segStart.getLongitude()))));
    }

    @Override
    public void forEachSegment(List<Point> vertices, SegmentVisitor visitor, boolean closed) {
        MutableHolder<Boolean> done = new MutableHolder<Boolean>(false);
        int n = vertices.size();
        // Open walks visit n-1 segments. A closed walk of 4 vertices visits 4. done is checked
        // before every visit.
        for (int i = 0; (i < n - 1) && !done.getValue(); i++) {
            visitor.visit(vertices.get(i), vertices.get(i + 1), done);
        }
        // A single vertex has no closing segment. With two vertices, closing visits the same edge
        // reversed.
        if (closed && (n > 1) && !done.getValue()) {
            visitor.visit(vertices.get(n - 1), vertices.get(0), done);
        }
    }

    @Override
    public void walkSegments(List<Point> vertices, SegmentVisitor visitor, boolean closed) {
        forEachSegment(vertices, visitor, closed);
    }

    @Override
    public Point intersection(Point a1, Point a2, Point b1, Point b2) {
        // Straight segments in degrees (x longitude, y latitude); touching ends count as meeting.
        double rx = a2.getLongitude() - a1.getLongitude();
        double ry = a2.getLatitude() - a1.getLatitude();
        double sx = b2.getLongitude() - b1.getLongitude();
        double sy = b2.getLatitude() - b1.getLatitude();
        double qx = b1.getLongitude() - a1.getLongitude();
        double qy = b1.getLatitude() - a1.getLatitude();
        double denominator = (rx * sy) - (ry * sx);
        if (denominator == 0) {
            // Parallel: they meet only when on one line and overlapping, at an end of one of them.
            if ((qx * ry) - (qy * rx) != 0) {
                return null;
            }
            for (Point p : new Point[] {b1, b2}) {
                if (within(p, a1, a2)) {
                    return p;
                }
            }
            return within(a1, b1, b2) ? a1 : null;
        }
        // t is the place along a and u the place along b. Both must lie in 0..1. For example, a
        // (0,0)-(0,2) and b (-1,1)-(1,1) give t = u = 0.5 and the point (0,1).
        double t = ((qx * sy) - (qy * sx)) / denominator;
        double u = ((qx * ry) - (qy * rx)) / denominator;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return new Point(a1.getLatitude() + (t * ry), a1.getLongitude() + (t * rx));
    }

    private static boolean within(Point p, Point a, Point b) {
        // Inclusive box test, enough for points already known to be on the same line.
        return p.getLatitude() >= Math.min(a.getLatitude(), b.getLatitude())
                && p.getLatitude() <= Math.max(a.getLatitude(), b.getLatitude())
                && p.getLongitude() >= Math.min(a.getLongitude(), b.getLongitude())
                && p.getLongitude() <= Math.max(a.getLongitude(), b.getLongitude());
    }

    /**
     * A new point with the longitude wrapped into [-180, 180); the argument is left as it is.
     */
    public static Point normalize(Point point) {
        // The double modulo handles negatives. 190 becomes -170, -190 becomes 170, and 180 becomes
        // -180.
        double longitude = ((((point.getLongitude() + 180) % 360) + 360) % 360) - 180;
        return new Point(point.getLatitude(), longitude);
    }
}
