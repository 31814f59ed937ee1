/*
 * Reports that Bluetooth is switched off, as a non-fatal BDError with a fixed message. CREATOR
 * rebuilds the error from a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;

import au.com.melmeren.point.net.engine.BDError;

/**
 * Bluetooth is off; beacons are not scanned until it is on again.
 */
public class BluetoothNotEnabledError extends BDError {

    /**
     * The message text is fixed here, and false keeps the error non-fatal so the service keeps
     * running.
     */
    public BluetoothNotEnabledError() {
        super("Bluetooth is not enabled.", ERROR_CODE_BLUETOOTH_NOT_ENABLED, false);
    }

    BluetoothNotEnabledError(Parcel in) {
        super(in);
    }

    /**
     * Android looks this field up by its name CREATOR when unparcelling, so it must stay public
     * and static.
     */
    public static final Creator<BluetoothNotEnabledError> CREATOR = new Creator<BluetoothNotEnabledError>() {
        @Override
        public BluetoothNotEnabledError createFromParcel(Parcel in) {
            return new BluetoothNotEnabledError(in);
        }

        @Override
        public BluetoothNotEnabledError[] newArray(int size) {
            return new BluetoothNotEnabledError[size];
        }
    };
}
