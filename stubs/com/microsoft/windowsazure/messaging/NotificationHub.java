package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

/**
 * Stand-in for the notification hub client (not served): registers this device's push token with
 * a hub, named by its path and the Endpoint of its connection string. The hub's service cannot be
 * reached here, so each registration is kept on the device, one per hub ("endpoint" + "path"),
 * holding the token and its tags; registering again replaces it.
 */
public class NotificationHub {
    private static final String STORE = "com.microsoft.windowsazure.messaging";

    private final String mHub;
    private final SharedPreferences mStore;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        String endpoint = null;
        for (String setting : connectionString.split(";")) {
            if (setting.startsWith("Endpoint=")) {
                endpoint = setting.substring("Endpoint=".length());
            }
        }
        if (endpoint == null) {
            throw new IllegalArgumentException("The connection string has no Endpoint");
        }
        mHub = endpoint + notificationHubPath;
        mStore = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /**
     * Stores locally and returns nothing; the real register calls the hub, returns a Registration
     * and may throw.
     */
    public void register(String pnsHandle, String... tags) {
        if (TextUtils.isEmpty(pnsHandle)) {
            throw new IllegalArgumentException("pnsHandle");
        }
        String registration = tags.length == 0 ? pnsHandle : pnsHandle + " " + TextUtils.join(" ", tags);
        mStore.edit().putString(mHub, registration).commit();
    }

    /** The registrations made on this device: hub to "token tag...". */
    public static Map<String, ?> registrations(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE).getAll();
    }
}
