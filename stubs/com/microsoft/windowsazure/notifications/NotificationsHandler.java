package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the notification-hub push library's NotificationsHandler (not served): the base
 * class of the app's push handler, which receives a push message's extras from
 * NotificationsBroadcastReceiver.
 */
public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
