/*
 * Reports refused or unverifiable credentials as a fatal BDError with the authentication error
 * code. CREATOR rebuilds the error from a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;

import au.com.melmeren.point.net.engine.BDError;

/**
 * The credentials were refused or could not be checked; the service stops.
 */
public class BDAuthenticationError extends BDError {

    /**
     * The reason text is passed on unchanged, and true marks the error as fatal.
     */
    public BDAuthenticationError(String reason) {
        super(reason, ERROR_CODE_AUTHENTICATION_ERROR, true);
    }

    BDAuthenticationError(Parcel in) {
        super(in);
    }

    /**
     * Android finds this field by name to unparcel the error, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<BDAuthenticationError> CREATOR = new Creator<BDAuthenticationError>() {
        @Override
        public BDAuthenticationError createFromParcel(Parcel in) {
            return new BDAuthenticationError(in);
        }

        @Override
        public BDAuthenticationError[] newArray(int size) {
            return new BDAuthenticationError[size];
        }
    };
}
