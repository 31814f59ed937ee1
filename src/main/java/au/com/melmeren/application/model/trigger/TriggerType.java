package au.com.melmeren.application.model.trigger;

/**
 * Enum representing the type of trigger associated with a rule
 *
 */
public enum TriggerType{
    /**
     * Rule is based on location
     */
    Location,


    /**
     * This constant has no comment of its own; its position shifts the ordinal of every constant
     * after it.
     */
    LocationTargetAccuracy,
    /**
     * Rule is based on motion
     */
    Motion,

    /**
     * Rule is based on bearing direction
     */
    Bearing,

    /**
     * Rule is triggered based on battery level state
     */
    BatteryLevel,

    /**
     * Rule is triggered based on fences state
     */
    Fences,

    /**
     * Rule is triggered based on beacons state
     */
    Beacons,

    /**
     * Rule is triggered based on time conditions
     */
    Time
}
