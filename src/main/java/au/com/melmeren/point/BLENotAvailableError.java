/*
 * Reports that the device lacks Bluetooth Low Energy as a non-fatal BDError with a fixed message.
 * CREATOR rebuilds the error from a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;

import au.com.melmeren.point.net.engine.BDError;

/**
 * The device has no Bluetooth Low Energy; beacons are not monitored.
 */
public class BLENotAvailableError extends BDError {

    /**
     * Takes no reason because the message is fixed, and false marks the error as not fatal.
     */
    public BLENotAvailableError() {
        super("Bluetooth Low Energy is not available on this device.", ERROR_CODE_BLE_NOT_AVAILABLE, false);
    }

    BLENotAvailableError(Parcel in) {
        super(in);
    }

    /**
     * Android looks this field up by its name CREATOR when unparcelling, so it must stay public
     * and static.
     */
    public static final Creator<BLENotAvailableError> CREATOR = new Creator<BLENotAvailableError>() {
        @Override
        public BLENotAvailableError createFromParcel(Parcel in) {
            return new BLENotAvailableError(in);
        }

        @Override
        public BLENotAvailableError[] newArray(int size) {
            return new BLENotAvailableError[size];
        }
    };
}
