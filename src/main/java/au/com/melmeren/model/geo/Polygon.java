package au.com.melmeren.model.geo;

import au.com.melmeren.model.geo.json.IGeoJSONGeometry;

/**
 * A closed ring; the vertices are stored open, the last one joins back to the first.
 */
public class Polygon extends Polygonal implements IGeoJSONGeometry {
}
