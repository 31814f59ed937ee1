/*
 * Platforms a beacon targets; Beacon encodes them by ordinal, so the order of the constants is
 * relied on.
 */
package au.com.melmeren.application.model.beacon;

public enum DeviceType {
    IOS,
    Android,
    Both;
    
    public static DeviceType[] copyValues(){
        return values().clone();
    }
}
