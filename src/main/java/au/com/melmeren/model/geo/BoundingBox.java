/*
 * Models a latitude/longitude rectangle from two stored corners, with the side values and the
 * other two corners computed from them on each call. getVertices gives the corners as a ring for
 * code that walks vertices. Equality and hashing look only at the two stored corners.
 */
package au.com.melmeren.model.geo;

import java.util.ArrayList;
import java.util.List;

/**
 * A latitude/longitude box given by its north-east and south-west corners.
 */
public class BoundingBox implements Geometry, IPolygonal {

    private Point northEast;

    private Point southWest;

    public Point getNorthEast() {
        return northEast;
    }

    public void setNorthEast(Point northEast) {
        this.northEast = northEast;
    }

    public Point getSouthWest() {
        return southWest;
    }

    public void setSouthWest(Point southWest) {
        this.southWest = southWest;
    }

    /**
     * Reads through northEast, so it throws NullPointerException while that corner is unset; the
     * other three sides behave the same way with their corner.
     */
    public double getNorth() {
        return northEast.getLatitude();
    }

    public double getEast() {
        return northEast.getLongitude();
    }

    public double getSouth() {
        return southWest.getLatitude();
    }

    public double getWest() {
        return southWest.getLongitude();
    }

    /**
     * Builds a new Point on each call; for example, northEast (10, 20) and southWest (5, 15) give
     * a north-west corner of (10, 15).
     */
    public Point getNorthWest() {
        return new Point(getNorth(), getWest());
    }

    public Point getSouthEast() {
        return new Point(getSouth(), getEast());
    }

    /**
     * The four corners in ring order NW, NE, SE, SW; the first is not repeated.
     */
    @Override
    public List<Point> getVertices() {
        // The list is new on each call, but its second and fourth entries are the stored corner
        // objects themselves, so changing them changes this box.
        List<Point> vertices = new ArrayList<Point>(4);
        vertices.add(getNorthWest());
        vertices.add(northEast);
        vertices.add(getSouthEast());
        vertices.add(southWest);
        return vertices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BoundingBox box = (BoundingBox) o;
        // Two boxes whose corners are both null count as equal.
        if ((northEast != null) ? !northEast.equals(box.northEast) : (box.northEast != null)) return false;
        return (southWest != null) ? southWest.equals(box.southWest) : (box.southWest == null);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal corners give equal hashes, and a null corner counts as 0.
        return (31 * ((northEast != null) ? northEast.hashCode() : 0)) + ((southWest != null) ? southWest.hashCode() : 0);
    }
}
