/*
 * Tests SimpleDistanceCalculator's segment walk over a vertex list, its segment intersection,
 * point-to-segment distance and longitude normalisation, using points built as (latitude,
 * longitude) a few degrees apart.
 */
package au.com.melmeren.spatial.geometry.metric;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SimpleDistanceCalculatorTest {

    final SimpleDistanceCalculator calculator = new SimpleDistanceCalculator();

    final Point a = new Point(0, 0);
    final Point b = new Point(0, 1);
    final Point c = new Point(1, 1);

    /**
     * Records each visited segment as "lat,lon>lat,lon" and sets done once stopAfter segments have
     * been seen; a stopAfter of 0 never matches a size after an add, so the walk runs to its end.
     */
    private List<String> walk(List<Point> vertices, boolean closed, final int stopAfter) {
        final List<String> seen = new ArrayList<String>();
        calculator.forEachSegment(vertices, new SegmentVisitor() {
            @Override
            public void visit(Point start, Point end, MutableHolder<Boolean> done) {
                seen.add(start.getLatitude() + "," + start.getLongitude() + ">" + end.getLatitude() + "," + end.getLongitude());
                done.setValue(seen.size() == stopAfter);
            }
        }, closed);
        return seen;
    }

    @Test
    public void segmentWalksCloseTheRingOnlyWhenAskedAndStopWhenDone() {
        // An open walk over three vertices gives two segments in vertex order.
        assertEquals(Arrays.asList("0.0,0.0>0.0,1.0", "0.0,1.0>1.0,1.0"), walk(Arrays.asList(a, b, c), false, 0));
        // Closing adds the segment from the last vertex back to the first, for three.
        assertEquals(3, walk(Arrays.asList(a, b, c), true, 0).size());
        // Setting done on the first visit stops the walk after one segment.
        assertEquals(1, walk(Arrays.asList(a, b, c), true, 1).size());
        // A single vertex forms no segment, even when the ring is closed.
        assertEquals(0, walk(Collections.singletonList(a), true, 0).size());
    }

    @Test
    public void segmentCrossings() {
        // The two diagonals of the unit square cross at its middle.
        assertNotNull(calculator.intersection(a, c, b, new Point(1, 0)));
        // Two opposite sides of the square are parallel and apart, so they have no crossing.
        assertNull(calculator.intersection(a, b, new Point(1, 0), c));
        // Touching at an end, and overlapping on one line, both meet; parallel apart do not.
        assertNotNull(calculator.intersection(a, b, b, c));
        assertNotNull(calculator.intersection(a, new Point(0, 2), b, new Point(0, 3)));
        assertNull(calculator.intersection(a, b, new Point(0, 2), new Point(0, 3)));
    }

    @Test
    public void distanceToASegmentIsToItsClosestPointNotItsEnds() {
        // Abeam the middle of a two-degree segment, one degree of latitude away.
        assertEquals(111194.93, calculator.distanceToSegment(new Point(1, 1), a, new Point(0, 2)), 0.1);
        // Past the end, the end itself is nearest.
        assertEquals(calculator.distance(new Point(0, 3), new Point(0, 2)),
                calculator.distance(new Point(0, 3), a, new Point(0, 2)), 1e-6);
    }

    @Test
    public void normalizeWrapsLongitudeIntoANewPoint() {
        Point p = new Point(10, 190);
        // 190 minus 360 gives -170.
        assertEquals(-170, SimpleDistanceCalculator.normalize(p).getLongitude(), 1e-9);
        // The argument still holds 190, so normalize returns a new point and leaves p unchanged.
        assertEquals(190, p.getLongitude(), 0);
    }
}
