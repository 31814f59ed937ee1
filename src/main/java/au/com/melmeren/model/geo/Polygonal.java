/*
 * Base for shapes given by an ordered vertex list; subclasses decide whether the path closes.
 * Equality needs the same class and equal lists.
 */
package au.com.melmeren.model.geo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of vertices; a Polygon closes it, a LineString leaves it open.
 */
public abstract class Polygonal implements Geometry, IPolygonal {

    /**
     * Starts as an empty list so getVerticesSize works before any set. getVertices hands out this
     * list itself, so a caller's edits change the shape.
     */
    private List<Point> vertices = new ArrayList<Point>();

    @Override
    public List<Point> getVertices() {
        return vertices;
    }

    /**
     * Keeps the caller's list rather than a copy; after a null is set, getVerticesSize throws
     * NullPointerException.
     */
    public void setVertices(List<Point> vertices) {
        this.vertices = vertices;
    }

    public int getVerticesSize() {
        return vertices.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass check, a Polygon and a LineString with the same vertices are not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        List<Point> other = ((Polygonal) o).vertices;
        return (vertices != null) ? vertices.equals(other) : (other == null);
    }

    @Override
    public int hashCode() {
        return (vertices != null) ? vertices.hashCode() : 0;
    }
}
