/*
 * Builds a DefaultSpatialIndex over three shapes far apart: a unit-square polygon at the origin, a
 * circle centred at (10, 10) and a box from (20, 20) to (21, 21). Point, area, line and nearest
 * queries must return the stored instances themselves. Once a GeometryFilter is set, the index
 * passes each stored candidate to it and drops those it rejects from both searches and nearest
 * queries. Clearing the index leaves nearest with nothing to return.
 */
package au.com.melmeren.spatial.core.index;

import au.com.melmeren.distance.BoundingBoxDistance;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DefaultSpatialIndexTest {

    @Test
    public void searchByPointAreaAndLineAndNearestWithAnActiveZoneFilter() {
        Polygon polygon = new Polygon();
        polygon.setVertices(Arrays.asList(new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 1)));
        Circle circle = new Circle(10, 10, 1000);
        BoundingBox box = new BoundingBox();
        box.setSouthWest(new Point(20, 20));
        box.setNorthEast(new Point(21, 21));

        // As ZoneEngine builds its indexes.
        SpatialIndex<Geometry> index = new DefaultSpatialIndex<>(new BoundingBoxDistance());
        index.insert(polygon);
        index.insert(circle);
        index.insert(box);
        assertEquals(3, index.size());

        // The very instances come back, not equal copies.
        Collection<Geometry> hits = index.search(new Point(0.5, 0.5));
        assertEquals(1, hits.size());
        assertSame(polygon, hits.iterator().next());
        // A circle whose centre is 0.005 off the stored circle's centre overlaps it, and the first
        // hit is the stored circle.
        assertSame(circle, index.searchArea(new Circle(10.005, 10, 100)).iterator().next());
        // Both ends of the line lie outside the box, one before it and one past it, so the hit
        // comes from the segment crossing the box.
        assertSame(box, index.search(new LineString(new Point(19.5, 20.5), new Point(21.5, 20.5))).iterator().next());
        // (5, 5) lies between the shapes and matches none of them.
        assertTrue(index.search(new Point(5, 5)).isEmpty());
        // A small circle at (9, 9) is closest to the stored circle, not to the polygon or the box.
        assertSame(circle, index.nearest(new Circle(9, 9, 10)));

        // The filter is asked about the stored candidate, and the one it rejects is dropped.
        final List<Geometry> asked = new ArrayList<Geometry>();
        index.setFilter(new GeometryFilter() {
            @Override
            public boolean isInsideActiveZone(Geometry g) {
                asked.add(g);
                // Rejects only the circle; every call is recorded so the test can check which
                // object was handed in.
                return g != circle;
            }
        });
        // The same area query that found the circle now returns nothing, because the filter
        // rejected its only hit.
        assertTrue(index.searchArea(new Circle(10.005, 10, 100)).isEmpty());
        assertSame(circle, asked.get(0));
        // With the circle filtered out, the next closest shape to (9, 9) is the polygon near the
        // origin, ahead of the box further away.
        assertSame(polygon, index.nearest(new Circle(9, 9, 10)));

        // ZoneEngine adds the low-accuracy hits to the search result.
        hits = index.search(new Point(0.5, 0.5));
        // The collection returned by search accepts addAll, so the box hit is appended to the
        // polygon hit for a total of two.
        hits.addAll(index.search(new Point(20.5, 20.5)));
        assertEquals(2, hits.size());

        index.clear();
        // After clear, nearest returns null instead of any geometry.
        assertNull(index.nearest(new Point(0, 0)));
    }
}
