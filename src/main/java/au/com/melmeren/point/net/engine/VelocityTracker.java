package au.com.melmeren.point.net.engine;

import android.location.Location;

/**
 * This class is to keep track of the device locations over time such as
 * the speed of the device.
 */
class VelocityTracker {

    /**
     * The first call creates the shared tracker.
     */
    private static VelocityTracker instance;

    /**
     * Updates and reads are synchronized, so the two fixes always form a consistent pair.
     */
    private volatile Location previousLocation;
    private volatile Location lastLocation;

    protected VelocityTracker() {
    }

    public static VelocityTracker getInstance() {
        if(instance == null) {
            instance = new VelocityTracker();
        }
        return instance;
    }

    /**
     * Update the locations to track.
     *
     * @param location The new location
     */
    public synchronized void updateLocation(Location location) {
        // Keeps only the two most recent locations; the older one is dropped.
        previousLocation = lastLocation;
        lastLocation = location;
    }

    /**
     * Compute device's speed and the combined horizontal accuracy of the last two locations.
     * The unit of velocity returned is m/s. Returns null if less than two locations tracked, or if
     * both were taken at the same time.
     */
    public synchronized Velocity computeVelocity() {
        Velocity velocity = null;

        // Equal timestamps would make dt zero, so they give no velocity.
        if (previousLocation != null && lastLocation != null && lastLocation.getTime() != previousLocation.getTime()) {
            // Uses fix timestamps, not arrival times. For example, fixes 2000 ms apart and 30 m
            // apart give 15 m/s.
            long dt = lastLocation.getTime() - previousLocation.getTime();          // in (ms)
            float dx = previousLocation.distanceTo(lastLocation);                   // in (m)
            // If the newer fix carries an earlier timestamp, dt and the speed come out negative.
            float speed = (dx * 1000) / dt;                                         // in (m/s)
            // -1 means unknown, used unless both fixes report an accuracy.
            float accuracy = -1f;
            if (previousLocation.hasAccuracy() && lastLocation.hasAccuracy()) {
                accuracy = previousLocation.getAccuracy() + lastLocation.getAccuracy();
                // Twice the sum of both radii. For example, 5 m and 10 m give 30 m.
                accuracy *= 2;
            }
            velocity = new Velocity(speed, accuracy);
        }
        return velocity;
    }
}
