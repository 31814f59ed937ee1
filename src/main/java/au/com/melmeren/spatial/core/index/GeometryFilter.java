package au.com.melmeren.spatial.core.index;

import au.com.melmeren.model.geo.Geometry;

/**
 * Decides which stored geometries a spatial index may return.
 */
public interface GeometryFilter {

    /**
     * Whether the stored geometry belongs to a zone that is active now.
     */
    boolean isInsideActiveZone(Geometry geometry);
}
