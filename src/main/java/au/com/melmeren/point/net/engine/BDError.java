package au.com.melmeren.point.net.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Subclasses report one of the ERROR_CODE constants below; Parcelable lets errors travel inside
 * Intents.
 */
public abstract class BDError implements Parcelable {

    /**
     * Error code that denotes a generic error in the SDK.
     */
    final public static int ERROR_CODE_GENERIC = 0;

    /**
     * Error code that denotes a network error.
     */
    final public static int ERROR_CODE_NETWORK = 1;

    /**
     * Error code that denotes location service is not enabled on the device.
     */
    final public static int ERROR_CODE_LOCATION_SERVICE_NOT_ENABLED = 2;

    /**
     * Error code that denotes an authentication error.
     */
    final public static int ERROR_CODE_AUTHENTICATION_ERROR = 3;

    /**
     * Error code that denotes a failed download attempt of rules.
     */
    final public static int ERROR_CODE_RULE_DOWNLOAD_ERROR = 4;

    /**
     * Error code that denotes Bluetooth Low Energy is not available on the device.
     */
    final public static int ERROR_CODE_BLE_NOT_AVAILABLE = 5;

    /**
     * Error code that denotes Bluetooth is not enabled on the device.
     */
    final public static int ERROR_CODE_BLUETOOTH_NOT_ENABLED = 6;

    /**
     * Error code that denotes location permissions have not been granted.
     */
    final public static int ERROR_CODE_LOCATION_SERVICE_PERMISSIONS = 7;

    private final String reason;
    private final int errorCode;
    private final boolean fatal;

    protected BDError(String reason, int errorCode, boolean fatal) {
        this.reason = reason;
        this.errorCode = errorCode;
        this.fatal = fatal;
    }

    /**
     * Reads what {@link #writeToParcel} wrote; each subclass's CREATOR passes its parcel here.
     */
    protected BDError(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt() != 0);
    }

    /**
     * @return a reason for the error as a string.
     */
    public String getReason() {
        return reason;
    }

    /**
     * @return the error code as an integer.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return true if the error is fatal.
     */
    public boolean isFatal() {
        return fatal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reason);
        dest.writeInt(errorCode);
        dest.writeInt(fatal ? 1 : 0);
    }
}
