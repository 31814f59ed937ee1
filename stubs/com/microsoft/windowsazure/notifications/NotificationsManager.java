package com.microsoft.windowsazure.notifications;

import android.content.Context;

/**
 * Stand-in for the push handler library's NotificationsManager (not served): records which
 * NotificationsHandler class receives the app's push messages for a sender id.
 * NotificationsBroadcastReceiver reads the record when a push intent arrives.
 */
public class NotificationsManager {

    static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
    static final String HANDLER_CLASS = "handlerClass";
    static final String SENDER_ID = "senderId";

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handler) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HANDLER_CLASS, handler.getName())
                .putString(SENDER_ID, senderId)
                .apply();
    }
}
