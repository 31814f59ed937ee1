package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (not served): the outcome of a failed
 * GoogleApiClient connection, with only the member the app calls.
 */
public class ConnectionResult {
    private final String mErrorMessage;

    public ConnectionResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
