package au.com.melmeren.application.model.geometry;

/**
 * A geometric class that defines three float coordinates
 *
 */
public final class Vector3 {

    private float x;
    private float y;
    private float z;

    /**
     * The leading underscores keep the parameter names apart from the fields.
     */
    public Vector3(float _x, float _y, float _z) {

        setX(_x);
        setY(_y);
        setZ(_z);
    }

    /**
     * All three coordinates start at 0.
     */
    public Vector3() {}

    /**
     * Gets the positional value
     *
     * @return positional value
     */
    public float getY() {
        return y;
    }

    /**
     * Set the positional value
     *
     * @param y Positional value
     */
    public void setY(float y) {
        this.y = y;
    }

    /**
     * Get positional value
     *
     * @return x positional value
     */
    public float getX() {
        return x;
    }

    /**
     * Set positional value
     *
     * @param x Position value
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * Get positional value
     *
     * @return z positional value
     */
    public float getZ() {
        return z;
    }

    /**
     * Set z positional value
     *
     * @param z Positional value
     */
    public void setZ(float z) {
        this.z = z;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vector3)) return false;

        Vector3 vector3 = (Vector3) o;

        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f.
        if (Float.compare(vector3.x, x) != 0) return false;
        if (Float.compare(vector3.y, y) != 0) return false;
        return !(Float.compare(vector3.z, z) != 0);

    }

    @Override
    public int hashCode() {
        // Float.floatToIntBits agrees with the Float.compare that equals uses.
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        return 31 * result + Float.floatToIntBits(z);
    }
}
