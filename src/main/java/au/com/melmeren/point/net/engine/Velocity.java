package au.com.melmeren.point.net.engine;

/**
 * Class Velocity This is used to track the speed of the device between location updates.
 */
final class Velocity {

    private float speed;
    private float accuracy;

    /**
     * Accuracy is stored but has no getter here.
     */
    public Velocity(float speed, float accuracy) {
        setSpeed(speed);
        setAccuracy(accuracy);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
