package au.com.melmeren.model.geo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An open path through its vertices.
 */
public class LineString extends Polygonal {

    public LineString() {
    }

    public LineString(Point... points) {
        // Copied into an ArrayList, so the vertices can grow, which the fixed-size Arrays.asList
        // view does not allow.
        setVertices(new ArrayList<Point>(Arrays.asList(points)));
    }
}
