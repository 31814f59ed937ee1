package au.com.melmeren.point.net.engine;

/**
 * Ordinal order matters to anything that stores or compares ordinals, so new constants go at the
 * end.
 */
enum SubscriptionMode {

    SUBSCRIBED_TO_BALANCED_POWER //Low power, network provider only
    ,SUBSCRIBED_TO_GPS //High accuracy, GPS on
    ,SUBSCRIBED_TO_NONE
    ,SUBSCRIBED_TO_GPS_BALANCED_ACCURACY //Medium accuracy, network plus GPS every 30 seconds
    ;



    public static SubscriptionMode[] copyValues() {
        return values().clone();
    }

}
