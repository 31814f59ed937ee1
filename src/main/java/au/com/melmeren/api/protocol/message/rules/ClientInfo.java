/*
 * Holds the device state sent with a rules request as strings plus a speed, each stored exactly as
 * given with no checks or conversion.
 */
package au.com.melmeren.api.protocol.message.rules;

/**
 * State of the device sent with a rules request (wire name ClientData).
 */
public class ClientInfo {

    private String backLightStatus;
    private String installationRef;
    private String locationMethod;
    private String batteryStatus;
    private String deviceType;
    private String osVersion;
    private float speed;

    public String getBackLightStatus() {
        return backLightStatus;
    }

    /**
     * The setter is named apart from its getter: setScreenOn writes the value that
     * getBackLightStatus returns.
     */
    public void setScreenOn(String backLightStatus) {
        this.backLightStatus = backLightStatus;
    }

    public String getInstallationRef() {
        return installationRef;
    }

    /**
     * setInstallRef fills the value read by getInstallationRef.
     */
    public void setInstallRef(String installationRef) {
        this.installationRef = installationRef;
    }

    public String getLocationMethod() {
        return locationMethod;
    }

    /**
     * setLocationProvider fills the value read by getLocationMethod.
     */
    public void setLocationProvider(String locationMethod) {
        this.locationMethod = locationMethod;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Stores a String in whatever form the caller gives, and getBatteryStatus returns it
     * unchanged.
     */
    public void setBatteryLevel(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * setDevice fills the value read by getDeviceType.
     */
    public void setDevice(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * @return the speed in km/h
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * Stored as given with no unit conversion, so callers pass km/h to match getSpeed.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
