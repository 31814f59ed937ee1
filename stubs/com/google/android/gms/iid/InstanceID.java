package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID (not served). The app instance gets a random id,
 * kept in its own preferences; a token is issued once per sender id and scope and kept until
 * the app's data is cleared.
 */
public class InstanceID {
    private final SharedPreferences mStore;

    private InstanceID(Context context) {
        mStore = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    private String getId() {
        String id = mStore.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            mStore.edit().putString("id", id).commit();
        }
        return id;
    }

    /**
     * Never blocks or throws, unlike the real one, which can throw IOException.
     */
    public String getToken(String authorizedEntity, String scope) {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = mStore.getString(key, null);
        if (token == null) {
            token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
            mStore.edit().putString(key, token).commit();
        }
        return token;
    }
}
