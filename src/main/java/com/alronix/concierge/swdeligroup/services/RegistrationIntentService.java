package com.alronix.concierge.swdeligroup.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.alronix.concierge.swdeligroup.NotificationSettings;
import com.microsoft.windowsazure.messaging.NotificationHub;

/**
 * Fetches the push token of this app instance for the notification sender id and registers it
 * with the notification hub.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // The name also names the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the IntentService worker thread, off the main thread, because getToken goes
        // to the network.
        String token = InstanceID.getInstance(this).getToken(NotificationSettings.SenderId, "GCM");
        Log.i(TAG, "Push registration token: " + token);
        // Registers the token with the hub each time the service runs.
        new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, this).register(token);
    }
}
