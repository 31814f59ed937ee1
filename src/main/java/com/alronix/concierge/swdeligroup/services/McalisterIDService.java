package com.alronix.concierge.swdeligroup.services;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Only starts RegistrationIntentService when the token changes; that service fetches the new
 * token.
 */
public class McalisterIDService extends InstanceIDListenerService{

    private static final String TAG = "McalisterIDService";

    @Override
    public void onTokenRefresh() {
        // Fetch update token
        Log.i(TAG, "Refreshing GCM Registration Token");

        // Start the service to get a new Token
        Intent i = new Intent(this, RegistrationIntentService.class);
        // Runs as a started service, so the refresh work is done outside this callback.
        startService(i);
    }
}
