/*
 * Holds app-wide state shared by screens, push handling and tasks. onCreate sets up the
 * preferences singleton, push handling and token registration, and a receiver that opens survey
 * links. A static flag, set by each screen's onResume and cleared by its onPause, records whether
 * a screen is in front. saveApplicationState stores a customer lookup in preferences and caches
 * the parsed order; getNormOrder parses it again from preferences when the cache is empty.
 * startMonitoring authenticates the location SDK with this object as its status listener, and zone
 * check-ins and check-outs become toasts on the order screen while it is visible.
 */
package com.alronix.concierge.swdeligroup;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alronix.concierge.swdeligroup.activities.OrderDetailsActivity;
import com.alronix.concierge.swdeligroup.models.NormOrder;
import com.alronix.concierge.swdeligroup.services.RegistrationIntentService;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.point.ApplicationNotificationListener;
import au.com.melmeren.point.ServiceStatusListener;
import au.com.melmeren.point.net.engine.BDError;
import au.com.melmeren.point.net.engine.BeaconInfo;
import au.com.melmeren.point.net.engine.ServiceManager;
import au.com.melmeren.point.net.engine.ZoneInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Keeps the customer and order state that screens, push handling and tasks share, and whether a
 * screen of the app is visible.
 */
public class McalisterDeliApplication extends Application implements ServiceStatusListener {
    private static final String TAG = "McalisterDeliApplication";
    /**
     * One flag for all screens: whichever of activityResumed or activityPaused ran last decides
     * its value.
     */
    private static boolean activityVisible;
    /**
     * Cache of the parsed ORDER entry; null means no order or not yet parsed.
     */
    private NormOrder normOrder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any context-free getInstance() call, here or in tasks and receivers,
        // because it binds the preferences those calls read.
        NormAppPreferencesEnum.getInstance(this);
        NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, McalisterHandler.class);
        startService(new Intent(this, RegistrationIntentService.class));
        // McalisterHandler broadcasts a survey only while a screen is in front: open it over that screen
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "surveyUrl" extra is opened by whatever app handles ACTION_VIEW;
                // FLAG_ACTIVITY_NEW_TASK is needed because this starts from the application
                // context, not from an activity.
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
        // True when either the GPS or the network provider is on, so coarse location alone counts.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Saves a customer lookup (NormCustomerResponse JSON): the whole customer, its id and its order,
     * whose entry is removed when the customer has none. Null clears only the order.
     */
    public void saveApplicationState(String customerJson) {
        NormAppPreferencesEnum prefs = NormAppPreferencesEnum.getInstance();
        // The old order is cleared first, so a null argument, a customer without an order or
        // unparsable JSON all leave no stale order behind; on a parse error USER_INFO and
        // CUSTOMER_ID keep their earlier values.
        normOrder = null;
        prefs.put(NormAppPreferencesEnum.Key.ORDER, null);
        if (customerJson == null) {
            return;
        }
        try {
            JSONObject customer = new JSONObject(customerJson);
            prefs.put(NormAppPreferencesEnum.Key.USER_INFO, customerJson);
            // optLong yields 0 when "id" is missing or not a number.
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
        // After a process restart the field is null while the ORDER entry survives, so it is
        // parsed once here; with no stored order every call reads preferences again and returns
        // null.
        if (normOrder == null && getOrder() != null) {
            normOrder = parseOrder(getOrder());
        }
        return normOrder;
    }

    /**
     * Location monitoring while an order is open: the location SDK's point service, with the
     * credentials of the manifest's meta-data and the backend of the POINT_API_URL setting (none:
     * the SDK's own).
     */
    public void startMonitoring() {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            ServiceManager manager = ServiceManager.getInstance(this);
            // The zone listener is subscribed before authentication starts the service.
            manager.subscribeForApplicationNotification(zoneListener);
            // Passing this as the status listener routes the service's start, error, stop and
            // rule-update callbacks to the methods below; an unset POINT_API_URL is passed as
            // null.
            manager.sendAuthenticationRequest(getPackageName(), meta.getString("au.com.melmeren.pointapi.key"),
                    meta.getString("au.com.melmeren.pointapi.username"), this,
                    NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.POINT_API_URL));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Monitoring not started: " + e.getMessage());
        }
    }

    public void stopMonitoring() {
        ServiceManager.getInstance(this).stopPointService();
    }

    @Override
    public void onBlueDotPointServiceStartedSuccess() {
        Log.i(TAG, "Monitoring started");
    }

    @Override
    public void onBlueDotPointServiceError(BDError error) {
        Log.e(TAG, "Monitoring: " + error.getReason());
    }

    @Override
    public void onBlueDotPointServiceStop() {
        Log.i(TAG, "Monitoring stopped");
    }

    @Override
    public void onRuleUpdate(List<ZoneInfo> zones) {
        Log.i(TAG, "Monitoring " + zones.size() + " zones");
    }

    /** Tells the customer of a check-in or check-out while the order screen is in front. */
    private void tellOrderScreen(int message, ZoneInfo zone) {
        // Null whenever the order screen is not in front, and then the event is dropped.
        OrderDetailsActivity orderScreen = OrderDetailsActivity.visibleInstance;
        if (orderScreen != null) {
            // The message resource takes the zone name as its format argument.
            orderScreen.ToastNotify(getString(message, zone.getZoneName()));
        }
    }

    /**
     * All four callbacks reduce to a check-in or check-out toast; fence, beacon, location,
     * proximity, dwell time, custom data and isCheckOut are ignored.
     */
    private final ApplicationNotificationListener zoneListener = new ApplicationNotificationListener() {
        @Override
        public void onCheckIntoFence(Fence fence, ZoneInfo zoneInfo, Location location, Map<String, String> customData, boolean isCheckOut) {
            tellOrderScreen(R.string.zone_check_in, zoneInfo);
        }

        @Override
        public void onCheckIntoBeacon(BeaconInfo beaconInfo, ZoneInfo zoneInfo, Location location, Proximity proximity, Map<String, String> customData, boolean isCheckOut) {
            tellOrderScreen(R.string.zone_check_in, zoneInfo);
        }

        @Override
        public void onCheckedOutFromFence(Fence fence, ZoneInfo zoneInfo, int dwellTime, Map<String, String> customData) {
            tellOrderScreen(R.string.zone_check_out, zoneInfo);
        }

        @Override
        public void onCheckedOutFromBeacon(BeaconInfo beaconInfo, ZoneInfo zoneInfo, int dwellTime, Map<String, String> customData) {
            tellOrderScreen(R.string.zone_check_out, zoneInfo);
        }
    };

    private static NormOrder parseOrder(String orderJson) {
        // A new Gson each call; dates are read with milliseconds and a zone offset, matching the
        // server text that saveApplicationState stores unchanged.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").create();
        return gson.fromJson(orderJson, NormOrder.class);
    }
}
