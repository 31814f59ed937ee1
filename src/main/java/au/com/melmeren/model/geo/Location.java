/*
 * Holds one measured position: a Point plus accuracy, altitude and altitude accuracy, each set
 * through its own setter. Equality and hashing use all four fields, comparing the numbers with
 * Double.compare or Float.compare and the point with Point.equals.
 */
package au.com.melmeren.model.geo;

/**
 * A measured position: point, accuracy in metres, altitude and its accuracy.
 */
public class Location {

    private Point point;

    /**
     * Defaults to 0 until set, so a zero accuracy cannot be told apart from an unset one.
     */
    private double accuracy;

    /**
     * This field is a float, unlike the two accuracy fields, so equals and hashCode handle it with
     * the Float methods.
     */
    private float altitude;

    private double altitudeAccuracy;

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public double getAltitudeAccuracy() {
        return altitudeAccuracy;
    }

    public void setAltitudeAccuracy(double altitudeAccuracy) {
        this.altitudeAccuracy = altitudeAccuracy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Location location = (Location) o;
        // Checks the numeric fields first and the point last. Here NaN equals NaN, and 0.0 differs
        // from -0.0.
        if (Double.compare(location.accuracy, accuracy) != 0) return false;
        if (Float.compare(location.altitude, altitude) != 0) return false;
        if (Double.compare(location.altitudeAccuracy, altitudeAccuracy) != 0) return false;
        return (point != null) ? point.equals(location.point) : (location.point == null);
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order equals checks them, multiplying by 31 at each step; a
        // null point starts the result at 0.
        int result = (point != null) ? point.hashCode() : 0;
        long bits = Double.doubleToLongBits(accuracy);
        result = (31 * result) + (int) (bits ^ (bits >>> 32));
        result = (31 * result) + Float.floatToIntBits(altitude);
        bits = Double.doubleToLongBits(altitudeAccuracy);
        return (31 * result) + (int) (bits ^ (bits >>> 32));
    }
}
