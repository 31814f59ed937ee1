/*
 * Holds the current subscription mode in a static field, so every instance reads and changes the
 * same mode; it starts at SUBSCRIBED_TO_NONE.
 */
package au.com.melmeren.point.net.engine;

class SubscriptionState {

    private static SubscriptionMode subscriptionMode = SubscriptionMode.SUBSCRIBED_TO_NONE;

    public SubscriptionMode getMode(){
        return subscriptionMode;
    }


    public boolean isMode(SubscriptionMode subscriptionMode){
        return this.subscriptionMode.equals(subscriptionMode);
    }

    public void setMode(SubscriptionMode subscriptionMode){
        SubscriptionState.subscriptionMode = subscriptionMode;
    }

}
