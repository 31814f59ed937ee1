/*
 * Carries the server's answer to a check-in upload: a success flag and a message, on top of the
 * fields it takes from Preference.
 */
package au.com.melmeren.api.client.message.zone;

import au.com.melmeren.config.data.preference.Preference;

/**
 * Answer to a check-in upload (wire name DispatchNotificationResponse).
 */
public class ZoneSyncResponse extends Preference {

    private String responseMessage;
    private boolean success;

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * True only once setSuccess(true) has been called; a new instance reads false.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
