/*
 * Reports that location permissions are missing as a fatal BDError under the location-permissions
 * error code. CREATOR rebuilds the error from a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;

import au.com.melmeren.point.net.engine.BDError;

/**
 * The location permissions are not granted; the service stops.
 */
public class LocationPermissionNotGrantedError extends BDError {

    /**
     * The caller supplies the reason text, and true marks the error as fatal.
     */
    public LocationPermissionNotGrantedError(String reason) {
        super(reason, ERROR_CODE_LOCATION_SERVICE_PERMISSIONS, true);
    }

    LocationPermissionNotGrantedError(Parcel in) {
        super(in);
    }

    /**
     * Android looks this field up by its name CREATOR when unparcelling, so it must stay public
     * and static.
     */
    public static final Creator<LocationPermissionNotGrantedError> CREATOR = new Creator<LocationPermissionNotGrantedError>() {
        @Override
        public LocationPermissionNotGrantedError createFromParcel(Parcel in) {
            return new LocationPermissionNotGrantedError(in);
        }

        @Override
        public LocationPermissionNotGrantedError[] newArray(int size) {
            return new LocationPermissionNotGrantedError[size];
        }
    };
}
