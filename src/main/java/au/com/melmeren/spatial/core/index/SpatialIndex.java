package au.com.melmeren.spatial.core.index;

import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;

import java.util.Collection;

/**
 * Geometries kept for search by place. Results are the stored instances themselves, in a collection
 * the caller may change; a filter, when set, drops the stored geometries it rejects.
 */
public interface SpatialIndex<T extends Geometry> {

    /**
     * Applies to searches made after it is set.
     */
    void setFilter(GeometryFilter filter);

    /**
     * Stores the instance given, which later searches hand back as it is.
     */
    void insert(T geometry);

    /**
     * The stored geometries that intersect the query.
     */
    Collection<T> search(Geometry query);

    /**
     * The stored geometries that overlap the area.
     */
    Collection<T> searchArea(Circle area);

    /**
     * The stored geometry nearest to the query, or null.
     */
    T nearest(Geometry query);

    int size();

    void clear();
}
