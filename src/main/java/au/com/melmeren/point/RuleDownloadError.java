/*
 * Reports a failed rules download as a non-fatal BDError with the rule-download error code.
 * CREATOR rebuilds the error from a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;

import au.com.melmeren.point.net.engine.BDError;

/**
 * The rules could not be downloaded; the download is retried.
 */
public class RuleDownloadError extends BDError {

    /**
     * The caller supplies the reason text, and false keeps the error non-fatal.
     */
    public RuleDownloadError(String reason) {
        super(reason, ERROR_CODE_RULE_DOWNLOAD_ERROR, false);
    }

    RuleDownloadError(Parcel in) {
        super(in);
    }

    /**
     * Android looks this field up by its name CREATOR when unparcelling, so it must stay public
     * and static.
     */
    public static final Creator<RuleDownloadError> CREATOR = new Creator<RuleDownloadError>() {
        @Override
        public RuleDownloadError createFromParcel(Parcel in) {
            return new RuleDownloadError(in);
        }

        @Override
        public RuleDownloadError[] newArray(int size) {
            return new RuleDownloadError[size];
        }
    };
}
