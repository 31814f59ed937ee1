/*
 * Models a position as a latitude and a longitude in degrees. Equality and hashing are exact over
 * both doubles.
 */
package au.com.melmeren.model.geo;

import au.com.melmeren.model.geo.json.IGeoJSONGeometry;

/**
 * A position in degrees; the constructor takes latitude first.
 */
public class Point implements Geometry, IGeoJSONGeometry {

    /**
     * One shared instance at latitude 0 and longitude 0, used by every caller that reads it.
     */
    public static Point Origin = new Point(0.0, 0.0);

    private double latitude;

    private double longitude;

    /**
     * Leaves both coordinates at 0.0, which is the same position as Origin.
     */
    public Point() {
    }

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Point point = (Point) o;
        // The comparison is exact: points that differ by any rounding are not equal, and NaN
        // coordinates equal each other.
        return Double.compare(point.latitude, latitude) == 0 && Double.compare(point.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the latitude first and adds the longitude after multiplying by 31, so swapping
        // the two coordinates usually changes the hash.
        long bits = Double.doubleToLongBits(latitude);
        int result = (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        return (31 * result) + (int) (bits ^ (bits >>> 32));
    }
}
