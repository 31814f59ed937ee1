/*
 * Lazily created singleton that holds a PreferenceStore and a private SharedPreferences file named
 * "UserPreferences". Of these, only the stored base URL is exposed.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.content.SharedPreferences;

final class UserSettings {

    private static UserSettings instance;

    private PreferenceStore provider;
    private SharedPreferences preferences;

    private UserSettings(final Context context) {
        this.provider = PreferenceStore.getInstance(context);
        this.preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static UserSettings getInstance(final Context context) {
        if (instance == null) {
            instance = new UserSettings(context);
        }

        return instance;
    }

    protected String getBaseUrl() {
        return provider.getUrl();
    }
}
