/*
 * An enum singleton over one private SharedPreferences file, where typed getters and put overloads
 * address each entry by Key.name(). getInstance(Context) must run before any read or write, since
 * mPreferences stays null until then. Every write uses apply(), so the new value is visible in
 * memory at once and reaches disk asynchronously.
 */
package com.alronix.concierge.swdeligroup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences entry per Key (stored under the key's name). The
 * Application initialises it, so the argument-less getInstance() also serves receivers and
 * background tasks.
 */
public enum NormAppPreferencesEnum {
    INSTANCE;

    /**
     * Each constant's name is its stored key, so renaming one leaves values saved under the old
     * name unreachable.
     */
    public enum Key {
        CALLIN_NUMBER,
        CUSTOMER_ID,
        HAS_VERIFIED,
        IS_ONBOARD,
        LAST_LOCATION_ID,
        OIS_URL,
        ORDER,
        PERMISSIONS_REQUESTED,
        POINT_API_URL,
        USER_INFO
    }

    private static final String PREFERENCES_NAME = "NormAppPreferences";
    private SharedPreferences mPreferences;

    public static NormAppPreferencesEnum getInstance(Context context) {
        // Each call binds the file again; the application context keeps no activity alive.
        INSTANCE.mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return INSTANCE;
    }

    public static NormAppPreferencesEnum getInstance() {
        return INSTANCE;
    }

    public String getString(Key key) {
        return getString(key, null);
    }

    public String getString(Key key, String defaultValue) {
        // SharedPreferences throws ClassCastException when the entry holds a non-string value,
        // e.g. CUSTOMER_ID, which is stored as a long.
        return mPreferences.getString(key.name(), defaultValue);
    }

    public boolean getBoolean(Key key, boolean defaultValue) {
        return mPreferences.getBoolean(key.name(), defaultValue);
    }

    public long getLong(Key key, long defaultValue) {
        return mPreferences.getLong(key.name(), defaultValue);
    }

    public void put(Key key, boolean value) {
        mPreferences.edit().putBoolean(key.name(), value).apply();
    }

    public void put(Key key, long value) {
        mPreferences.edit().putLong(key.name(), value).apply();
    }

    /**
     * A null value removes the entry.
     */
    public void put(Key key, String value) {
        // Removing rather than storing null makes later getString calls return their default.
        if (value == null) {
            mPreferences.edit().remove(key.name()).apply();
        } else {
            mPreferences.edit().putString(key.name(), value).apply();
        }
    }
}
