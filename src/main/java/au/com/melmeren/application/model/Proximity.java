package au.com.melmeren.application.model;

/**
 * Estimated proximity to an associated proximity beacon
 */
public enum Proximity {
    /**
     * We don't have an estimate for beacon proximity
     */
    Unknown,
    /**
     * We think we are almost underneath the beacon
     */
    Immediate,
    /**
     * We think we are near the beacon
     */
    Near,
    /**
     * We think we are near the beacon but know we are not immediately near it
     */
    Far,
}
