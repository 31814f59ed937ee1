/*
 * Push settings live in public static fields that are not final, so any code can reassign them.
 */
package com.alronix.concierge.swdeligroup;

public class NotificationSettings {
    public static String SenderId = "YOUR_SENDER_ID";

    public static String HubName = "ois";
    public static String HubListenConnectionString = "Endpoint=sb://notifications-ns.example/;SharedAccessKeyName=ListenerSharedAccessKey;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
}
