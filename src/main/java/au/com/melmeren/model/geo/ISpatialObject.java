package au.com.melmeren.model.geo;

/**
 * An object with a place on the map, such as a fence or a beacon.
 */
public interface ISpatialObject {

    /**
     * The place on the map, as any kind of Geometry.
     */
    Geometry getGeometry();
}
