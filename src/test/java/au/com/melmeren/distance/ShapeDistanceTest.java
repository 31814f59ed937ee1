package au.com.melmeren.distance;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Distances and shape tests through the metric the zone engine builds (BoundingBoxDistance).
 */
public class ShapeDistanceTest {

    /** One degree of a great circle on the 6,371 km sphere. */
    static final double DEGREE = 111194.93;

    /**
     * Distances come back in metres.
     */
    final ShapeDistance<?> sd = new BoundingBoxDistance();

    /** An L-shaped fence: lat 0..2 for lon 0..1, and lat 0..1 for lon 1..2; the notch lat 1..2, lon 1..2 is outside. */
    static Polygon lShape() {
        Polygon p = new Polygon();
        // Point takes latitude first. The ring is given without repeating its first vertex.
        p.setVertices(Arrays.asList(new Point(0, 0), new Point(2, 0), new Point(2, 1),
                new Point(1, 1), new Point(1, 2), new Point(0, 2)));
        return p;
    }

    static BoundingBox box(double south, double west, double north, double east) {
        BoundingBox b = new BoundingBox();
        // The arguments run south, west, north, east.
        b.setSouthWest(new Point(south, west));
        b.setNorthEast(new Point(north, east));
        return b;
    }

    @Test
    public void distanceInMetresFromAPointToEachShapeAndBetweenCircles() {
        // Paris to London, great circle on the 6,371 km sphere.
        assertEquals(343556.06, sd.distance((Geometry) new Point(48.8566, 2.3522), (Geometry) new Point(51.5074, -0.1278)), 0.5);

        // This point is 0.01 degree south of latitude 0 at longitude 0.5. That puts it DEGREE /
        // 100 = 1111.95 m from each shape's southern edge.
        Geometry outside = new Point(-0.01, 0.5);
        // The centre is 1111.95 m away; minus the 100 m radius that gives 1011.95 m.
        assertEquals(DEGREE / 100 - 100, sd.distance(outside, new Circle(0, 0.5, 100)), 0.1);
        assertEquals(DEGREE / 100, sd.distance(outside, box(0, 0, 1, 1)), 0.1);
        assertEquals(DEGREE / 100, sd.distance(outside, lShape()), 0.1);
        assertEquals(DEGREE / 100, sd.distance(outside, new LineString(new Point(0, 0), new Point(0, 1))), 0.1);
        assertEquals(0.0, sd.distance(new Point(0.5, 0.5), box(0, 0, 1, 1)), 0.0);

        // Centers one degree apart, radii 1 km and 2 km; overlapping circles are 0 apart.
        assertEquals(DEGREE - 3000, sd.distance((Geometry) new Circle(0, 0, 1000), (Geometry) new Circle(1, 0, 2000)), 0.1);
        // 60 km + 60 km = 120 km, which exceeds the 111.19 km between the centres, so the circles
        // overlap.
        assertEquals(0.0, sd.distance((Geometry) new Circle(0, 0, 60000), (Geometry) new Circle(1, 0, 60000)), 0.0);
    }

    @Test
    public void containmentAndTheSweepLineBetweenTwoFixes() {
        Polygon fence = lShape();
        // This point is in the tall arm; the next one is in the wide arm.
        assertTrue(sd.intersects(new Point(1.5, 0.5), fence));
        assertTrue(sd.intersects(new Point(0.5, 1.5), fence));
        assertFalse("the notch lies inside the bounds but outside the ring", sd.intersects(new Point(1.5, 1.5), fence));
        assertFalse(sd.intersects(new Point(3, 3), fence));

        Circle circle = new Circle(0, 0, 1000);
        // 0.008 degree is about 889.6 m, inside 1000 m. 0.01 degree, about 1111.9 m, is outside.
        assertTrue(sd.intersects(new Point(0.008, 0), circle));
        assertFalse(sd.intersects(new Point(0.01, 0), circle));
        assertTrue(sd.intersects(new Point(0.5, 0.5), box(0, 0, 1, 1)));
        assertFalse(sd.intersects(new Point(1.5, 0.5), box(0, 0, 1, 1)));

        // Both fixes outside, the path between them crossing the fence.
        assertTrue(sd.intersects(new LineString(new Point(1.5, -1), new Point(1.5, 3)), fence));
        // Runs straight through the centre, while neither end lies within 1000 m.
        assertTrue(sd.intersects(new LineString(new Point(-0.01, -0.01), new Point(0.01, 0.01)), circle));
        assertTrue(sd.intersects(new LineString(new Point(0.5, -1), new Point(0.5, 2)), box(0, 0, 1, 1)));
        // A path wholly inside the notch: the bounds overlap, but no edge is crossed.
        assertFalse(sd.intersects(new LineString(new Point(1.2, 1.2), new Point(1.8, 1.8)), fence));
        // Latitude 3 passes north of the fence, whose top is latitude 2.
        assertFalse(sd.intersects(new LineString(new Point(3, -1), new Point(3, 3)), fence));
    }

    @Test
    public void aPathInsideAFenceHitsIt() {
        // No edge crossed, but the path's vertices lie inside the ring.
        assertTrue(sd.intersects(new LineString(new Point(0.2, 0.2), new Point(0.4, 0.4)), lShape()));
    }

    @Test
    public void overlappingBoxesAreNoDistanceApart() {
        // One inside the other, and a cross with no corner of either inside the other.
        assertEquals(0.0, sd.distance((Geometry) box(0.4, 0.4, 0.6, 0.6), (Geometry) box(0, 0, 1, 1)), 0.0);
        assertEquals(0.0, sd.distance((Geometry) box(0.4, 0, 0.6, 1), (Geometry) box(0, 0.4, 1, 0.6)), 0.0);
        // Apart, the narrow first box faces the middle of the wide second one.
        assertEquals(DEGREE, sd.distance((Geometry) box(0, 0.4, 0.5, 0.6), (Geometry) box(1.5, 0, 2, 1)), 1.0);
    }
}
