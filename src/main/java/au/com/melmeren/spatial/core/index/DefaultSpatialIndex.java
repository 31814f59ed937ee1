/*
 * Keeps geometries in a list and answers each query by testing every one in insertion order with
 * the given ShapeDistance, so the cost grows with the count. An optional GeometryFilter, which can
 * be set at any time, hides rejected geometries from search and nearest without removing them.
 */
package au.com.melmeren.spatial.core.index;

import au.com.melmeren.distance.ShapeDistance;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A spatial index that scans every stored geometry with the shape tests it is given.
 */
public class DefaultSpatialIndex<T extends Geometry> implements SpatialIndex<T> {

    private final ShapeDistance<?> shapes;

    /**
     * Duplicates are kept: inserting the same geometry twice makes it count twice in size and
     * appear twice in search results.
     */
    private final List<T> geometries = new ArrayList<T>();

    private GeometryFilter filter;

    public DefaultSpatialIndex(ShapeDistance<?> shapes) {
        this.shapes = shapes;
    }

    @Override
    public void setFilter(GeometryFilter filter) {
        this.filter = filter;
    }

    @Override
    public void insert(T geometry) {
        geometries.add(geometry);
    }

    @Override
    public Collection<T> search(Geometry query) {
        List<T> hits = new ArrayList<T>();
        for (T geometry : geometries) {
            // The intersection test runs first, so the filter is asked only about geometries that
            // already meet the query.
            if (shapes.intersects(query, geometry) && accepts(geometry)) {
                hits.add(geometry);
            }
        }
        return hits;
    }

    @Override
    public Collection<T> searchArea(Circle area) {
        // Same as search with the circle as the query; there is no separate area test.
        return search(area);
    }

    @Override
    public T nearest(Geometry query) {
        T nearest = null;
        double least = Double.POSITIVE_INFINITY;
        for (T geometry : geometries) {
            // Unknown pairs (-1) and shapes without segments (NaN) are skipped.
            double distance = shapes.distance(query, geometry);
            // Strict less-than keeps the first stored geometry when distances tie, and a distance
            // of exactly 0 still counts. If no geometry passes, the result stays null.
            if (distance >= 0 && distance < least && accepts(geometry)) {
                nearest = geometry;
                least = distance;
            }
        }
        return nearest;
    }

    @Override
    public int size() {
        return geometries.size();
    }

    @Override
    public void clear() {
        geometries.clear();
    }

    private boolean accepts(T geometry) {
        // A null filter accepts every geometry.
        return filter == null || filter.isInsideActiveZone(geometry);
    }
}
