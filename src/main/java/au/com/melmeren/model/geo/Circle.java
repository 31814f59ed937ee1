/*
 * Models a circle as a center Point and a radius, both stored as given with no range check. Two
 * circles are equal when their radii match under Double.compare and their centers are equal.
 */
package au.com.melmeren.model.geo;

/**
 * A center point and a radius in metres.
 */
public class Circle implements Geometry {

    private Point center;

    private double radius;

    public Circle() {
    }

    public Circle(Point center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    /**
     * Latitude comes before longitude, the same order as Point's constructor.
     */
    public Circle(double latitude, double longitude, double radius) {
        this(new Point(latitude, longitude), radius);
    }

    public Point getCenter() {
        return center;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Circle circle = (Circle) o;
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Double.compare(circle.radius, radius) != 0) return false;
        return (center != null) ? center.equals(circle.center) : (circle.center == null);
    }

    @Override
    public int hashCode() {
        // Folds the radius's 64 bits into 32 by xoring the high and low halves, the same way
        // Double.hashCode does.
        long bits = Double.doubleToLongBits(radius);
        return (31 * ((center != null) ? center.hashCode() : 0)) + (int) (bits ^ (bits >>> 32));
    }
}
