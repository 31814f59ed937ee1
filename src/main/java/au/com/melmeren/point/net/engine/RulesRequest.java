/*
 * Builds the body of a rules download and turns the server's reply into a RulesCallback call.
 * buildRequest fills a composite key from stored account values and the platform, a ClientInfo
 * snapshot of the device, and the optional point, radius and max-fence count. onFailure and
 * onResponse route each outcome to onRulesDownloaded or onRulesError.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import au.com.melmeren.model.entity.key.CompositeKey;
import au.com.melmeren.model.text.TextRecord;
import au.com.melmeren.api.protocol.message.rules.ClientInfo;
import au.com.melmeren.api.protocol.message.rules.RulesRequestBody;
import au.com.melmeren.api.protocol.message.rules.RulesResponse;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.config.data.preference.Preference;
import au.com.melmeren.util.Version;

import java.util.ArrayList;

final class RulesRequest extends ApiRequestThread {

    private static final String TAG = RulesRequest.class.getSimpleName();

    private final Point point;
    private final RulesCallback callback;
    /**
     * Radius and mode use -1 to mean left out of the body; the engine passes its maxFences as
     * mode.
     */
    private final int radius;
    private final int mode;
    private final String platform = "Android";

    public RulesRequest(Context context, RulesCallback callback, Point point, int radius, int mode) {
        super(context);
        this.point = point;
        this.callback = callback;
        this.radius = radius;
        this.mode = mode;
    }

    /**
     * Reads the sticky battery intent, which registering a null receiver returns without
     * subscribing, and scales level by scale: level 45 of scale 100 gives "45.0".
     */
    private String getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return String.valueOf((((float) level / (float) scale) * 100.0f));
    }

    @Override
    RulesRequestHolder buildRequest() {
        RulesRequestBody body = new RulesRequestBody();

        CompositeKey compositeKey = new CompositeKey();
        compositeKey.setFirst(PreferenceStore.getInstance(context).getApiKey());
        compositeKey.setSecond(PreferenceStore.getInstance(context).getPackageName());
        compositeKey.setValue(PreferenceStore.getInstance(context).getEmail());
        compositeKey.setThird(platform);
        body.setReference(compositeKey);
        body.setVersion(VERSION);

        ClientInfo info = new ClientInfo();

        // whether the screen is on
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from API 20 and isScreenOn below it.
        String screenOn = String.valueOf(Build.VERSION.SDK_INT >= 20 ? pm.isInteractive() : pm.isScreenOn());

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the provider of the last passive fix is sent, and it is null when no fix is cached.
        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        Velocity v = VelocityTracker.getInstance().computeVelocity();

        info.setInstallRef(ServiceManager.getInstance(context).getInstallRef());
        info.setScreenOn(screenOn);
        info.setBatteryLevel(getBatteryLevel());
        info.setDevice(Build.MANUFACTURER + "_" + Build.MODEL);
        info.setLocationProvider(location != null ? location.getProvider() : null);
        info.setOsVersion(String.valueOf(Build.VERSION.RELEASE));
        // Speed is sent only when a velocity exists, multiplied by 3.6, the factor from metres per
        // second to kilometres per hour.
        if (v != null)
            info.setSpeed(v.getSpeed() * 3.6f);
        body.setClientInfo(info);

        if (point != null)
            body.setPoint(point);

        if (radius != -1)
            body.setRadius(radius);

        if (mode != -1)
            body.setMaxFences(mode);

        return new RulesRequestHolder(body, 2);
    }

    @Override
    void onFailure(String message) {
        callback.onRulesError(message);
    }

    @Override
    void onResponse(String jsonResponse, Preference preference) {
        // A RulesResponse is accepted only when its version equals 1.6.0, 1.7.0 or 1.8.0 under
        // Version's equals; any other version is reported as an error.
        if (preference instanceof RulesResponse) {
            Version modeVer = preference.getVersion();
            ArrayList<Version> list = new ArrayList<>();
            list.add(new Version(1,8,0));
            list.add(new Version(1,7,0));
            list.add(new Version(1,6,0));
            if (list.contains(modeVer)) {
                callback.onRulesDownloaded((RulesResponse) preference);
                Log.i(BlueDotPointService.TAG, "Rules downloaded");
            } else {
                callback.onRulesError("SDK version mismatch. Please contact Northwind Support if error persists");
            }
        } else if (preference instanceof TextRecord) {
            // A text reply is passed on as the error message; any other reply type calls neither
            // callback.
            callback.onRulesError(((TextRecord) preference).getText());
        }
    }
}
