package au.com.melmeren.point.net.engine;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Class for accessing the shared preferences
 */
class PreferenceStore {

    /**
     * The singleton instance of the PreferenceStore
     */
    private static PreferenceStore instance;

    /**
     * The saved SharedPreferences for this application.
     */
    private SharedPreferences preferences;

    /**
     * Creates a new PreferenceStore given the specified context
     *
     * @param context Context
     */
    public PreferenceStore(Context context) {
        // The preferences file is named after the app's package name and is private to the app.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Gets the singleton instance of the PreferenceStore
     *
     * @param context Context
     * @return PreferenceStore
     */
    public  static PreferenceStore getInstance(Context context) {
        // The first caller's context is kept; later contexts are ignored.
        if (instance == null) {
            instance =  new PreferenceStore(context);
        }
        return instance;

    }

    /**
     * Gets the e-mail from the stored preference
     *
     * @return String
     */
    public String getEmail()
    {
        return preferences.getString("BDE-Mail", null);
    }

    /**
     * Adds a service to the stored preference
     *
     * @param serviceClass Class
     * @return  boolean
     */
    public boolean addService(Class serviceClass)
    {
        try {
            // Creates a throwaway instance only to check that the class is a Service. A class
            // without an accessible no-arg constructor fails here and returns false.
            Object object = Class.forName(serviceClass.getName()).newInstance();

            if (object instanceof Service) {
                Set<String> services = preferences.getStringSet("Services", null);
                if (services == null) {
                    services = new HashSet<>();
                } else {
                    // Copies the stored set, because the set returned by getStringSet must not be
                    // modified in place.
                    services = new HashSet<>(services);
                }
                services.add(serviceClass.getName());
                // commit writes synchronously; a set that already contains the name stays the
                // same.
                preferences.edit().putStringSet("Services", services).commit();
                return true;
            }
        } catch (InstantiationException e) {
            //Do nothing
        } catch (IllegalAccessException e) {
            //Do nothing
        } catch (ClassNotFoundException e) {
            //Do nothing
        }
        // Reached when the class cannot be instantiated or is not a Service.
        return false;
    }

    /**
     * Sets the URL
     *
     * @param url
     * @return Returns true if the new values were successfully written to persistent storage.
     */
    public boolean setUrl(String url)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("BDUrl", url);
        return editor.commit();
    }

    /**
     * Sets the credential information
     *
     * @param packageName
     * @param apiKey
     * @param email
     * @return  Returns true if the new values were successfully written to persistent storage.
     */
    public boolean saveCredentials(String packageName, String apiKey, String email)
    {
        //Get the shared preference editor
        SharedPreferences.Editor editor = preferences.edit();

        //Assign the given values to corresponding shared preferences
        editor.putString("BDAPIKey",apiKey);
        editor.putString("BDPackageName",packageName);
        editor.putString("BDE-Mail",email);

        //Reset the authenticated flag
        editor.putBoolean("IsBDAuthenticated", false);

        //commit the editor to save these values to SharedPreferences
        return editor.commit();
    }

    /**
     * Gets apiKey from the stored preference
     *
     * @return String
     */
    public String getApiKey()
    {
        return preferences.getString("BDAPIKey", null);
    }

    /**
     * Gets packageName from the stored preference
     *
     * @return String
     */
    public String getPackageName()
    {
        return preferences.getString("BDPackageName", null);
    }

    /**
     * Gets the URL from the stored preference
     *
     * @return String
     */
    public String getUrl()
    {
        return preferences.getString("BDUrl", null);
    }

    /**
     * Gets the test location server IP
     *
     * @return String
     */
    public String getTestLocationServerIp() {
        return preferences.getString("BDTestLocationServerIP", null);
    }

    /**
     * Returns whether the test location is simulate mode
     *
     * @return boolean
     */
    public boolean isTestLocationSimulate() {
        return preferences.getBoolean("BDTestLocationSimulate",false);
    }

    /**
     * Gets the maximum page number
     *
     * @return int
     */
    public int getMaximumPageNumber()
    {
        // Defaults to 256 when no value has been stored.
        return preferences.getInt("BDMaximumPageNumber", 256);
    }

    /**
     * Gets the services from the stored preference
     *
     * @return Set<String>
     */
    public Set<String> getServices()
    {
        // Returns null, not an empty set, when no service has been registered.
        return preferences.getStringSet("Services",null);
    }
}
