/*
 * Reports a disabled location source under one error code, and the caller decides whether the
 * error is fatal. CREATOR rebuilds the error from a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;

import au.com.melmeren.point.net.engine.BDError;

/**
 * A location source is off: fatal when GPS or network location is off, a warning for WiFi.
 */
public class LocationServiceNotEnabledError extends BDError {

    /**
     * Unlike the other errors here, fatality is chosen by the caller; passing false gives a
     * warning with the same error code.
     */
    public LocationServiceNotEnabledError(String reason, boolean fatal) {
        super(reason, ERROR_CODE_LOCATION_SERVICE_NOT_ENABLED, fatal);
    }

    LocationServiceNotEnabledError(Parcel in) {
        super(in);
    }

    /**
     * Android looks this field up by its name CREATOR when unparcelling, so it must stay public
     * and static.
     */
    public static final Creator<LocationServiceNotEnabledError> CREATOR = new Creator<LocationServiceNotEnabledError>() {
        @Override
        public LocationServiceNotEnabledError createFromParcel(Parcel in) {
            return new LocationServiceNotEnabledError(in);
        }

        @Override
        public LocationServiceNotEnabledError[] newArray(int size) {
            return new LocationServiceNotEnabledError[size];
        }
    };
}
