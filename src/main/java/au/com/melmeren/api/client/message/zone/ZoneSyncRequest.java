package au.com.melmeren.api.client.message.zone;

import au.com.melmeren.application.model.action.timed.TimedAction;
import au.com.melmeren.model.entity.ReferenceEntity;

import java.util.Set;

/**
 * Upload of check-ins and check-outs (wire name DispatchNotificationRequest). Credentials are the
 * reference.
 */
public class ZoneSyncRequest extends ReferenceEntity {

    /**
     * Null until set. Being a Set, it holds no two actions that TimedAction's own equals calls the
     * same.
     */
    private Set<TimedAction> notifications;

    public Set<TimedAction> getNotifications() {
        return notifications;
    }

    public void setNotifications(Set<TimedAction> notifications) {
        this.notifications = notifications;
    }
}
