package com.alronix.concierge.swdeligroup;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alronix.concierge.swdeligroup.models.NormOrder;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the customer and order state that screens, push handling and tasks share, and whether a
 * screen of the app is visible.
 */
public class McalisterDeliApplication extends Application {
    private static final String TAG = "McalisterDeliApplication";
    private static boolean activityVisible;
    private NormOrder normOrder;

    @Override
    public void onCreate() {
        super.onCreate();
        NormAppPreferencesEnum.getInstance(this);
        NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, McalisterHandler.class);
        // McalisterHandler broadcasts a survey only while a screen is in front: open it over that screen
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("surveyUrl")))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, new IntentFilter("com.alronix.concierge.ACTION_SURVEY"));
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Saves a customer lookup (NormCustomerResponse JSON): the whole customer, its id and its order,
     * whose entry is removed when the customer has none. Null clears only the order.
     */
    public void saveApplicationState(String customerJson) {
        NormAppPreferencesEnum prefs = NormAppPreferencesEnum.getInstance();
        normOrder = null;
        prefs.put(NormAppPreferencesEnum.Key.ORDER, (String) null);
        if (customerJson == null) {
            return;
        }
        try {
            JSONObject customer = new JSONObject(customerJson);
            prefs.put(NormAppPreferencesEnum.Key.USER_INFO, customerJson);
            prefs.put(NormAppPreferencesEnum.Key.CUSTOMER_ID, customer.optLong("id"));
            JSONObject order = customer.optJSONObject("order");
            if (order != null) {
                // the server's own text, so its dates keep their format
                prefs.put(NormAppPreferencesEnum.Key.ORDER, order.toString());
                normOrder = parseOrder(order.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Customer not saved: " + e.getMessage());
        }
    }

    public String getOrder() {
        return NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.ORDER, null);
    }

    public NormOrder getNormOrder() {
        if (normOrder == null && getOrder() != null) {
            normOrder = parseOrder(getOrder());
        }
        return normOrder;
    }

    /**
     * Location monitoring while an order is open; joined to the location SDK by a later issue.
     */
    public void startMonitoring() {
    }

    public void stopMonitoring() {
    }

    private static NormOrder parseOrder(String orderJson) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").create();
        return gson.fromJson(orderJson, NormOrder.class);
    }
}
