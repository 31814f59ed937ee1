/*
 * Uploads one device status event through the request flow inherited from ApiRequestThread, whose
 * run calls buildRequest, posts the result and then calls onResponse or onFailure. buildRequest
 * fills an Event with battery level, speed, last known location, screen state, device and OS
 * details and identifiers from PreferenceStore, wraps it in a ChangeRecord keyed by a
 * CompositeKey, and tags it as request type 24. A successful reply is ignored; on failure the
 * event's summary is kept in the data log cache with log type 1 for a later send.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import au.com.melmeren.config.data.preference.Preference;
import au.com.melmeren.application.model.event.Event;
import au.com.melmeren.model.change.ChangeRecord;
import au.com.melmeren.model.entity.key.CompositeKey;
import au.com.melmeren.model.geo.Point;

import java.util.Date;
import java.util.Locale;

final class CheckinUploadThread extends ApiRequestThread {

    /**
     * Supplied by the first constructor or created in buildRequest; onFailure reads its summary,
     * and run calls buildRequest before any failure path, so it is set by then.
     */
    private Event event;
    private LocationManager locationManager;
    private String note;
    private String label;
    /**
     * Used both as the event title and as the third part of the composite key.
     */
    private final String platform = "Android";

    CheckinUploadThread(Context context, Event event) {
        super(context);
        this.event = event;
    }

    /**
     * Label and note are copied into the event's extra and summary fields when buildRequest
     * creates the event.
     */
    CheckinUploadThread(Context context, String label, String note) {
        super(context);
        this.note = note;
        this.label = label;
    }

    /**
     * <p>Gets the battery level as a percentage</p>
     * @return the percentage range from 0 to 100 (represented as a string float)
     */
    private String getBatteryLevel() {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything. The level is scaled to a percentage, e.g. level 45 with scale 50 gives 45 / 50
        // * 100 = 90.0, returned as "90.0".
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float batteryPct = level / (float)scale * 100;
        return String.valueOf(batteryPct);
    }

    /**
     * <p>This method builds the request from recieved sensor readings required for api and update the event</p>
     * @return the built request.
     */
    @Override
    RulesRequestHolder buildRequest() {

        // A thread made with the label and note constructor starts with no event, so one is
        // created here; an event passed in is updated in place.
        if (event == null) {
            event = new Event();
        }

        ChangeRecord changeRecord = new ChangeRecord();
        event.setCategory(PreferenceStore.getInstance(context).getEmail());
        event.setDetail(getBatteryLevel());
        event.setLastUpdateTime(new Date());

        Velocity velocity = VelocityTracker.getInstance().computeVelocity();
        if (velocity != null) {
            // Converts m/s to km/h with one decimal, e.g. 10 m/s becomes "36.0", with a point as
            // the decimal mark whatever the device's locale.
            event.setCode(String.format(Locale.US, "%.1f", velocity.getSpeed() * 3.6));
        }

        // Label and note are copied only when set, so an event passed in otherwise keeps its own
        // extra and summary.
        if (label != null) {
            event.setExtra(label);
        }
        if (note != null) {
            event.setSummary(note);
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location lastLocation = null;

        // The passive provider returns the most recent fix any provider has produced without
        // starting a new one; when it is null the event's location is cleared.
        lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        if (lastLocation != null) {
            au.com.melmeren.model.geo.Location location = new au.com.melmeren.model.geo.Location();
            location.setAccuracy(lastLocation.getAccuracy());
            Point point = new Point(lastLocation.getLatitude(), lastLocation.getLongitude());
            location.setPoint(point);
            location.setAltitude((float) lastLocation.getAltitude());
            event.setLocation(location);
        } else {
            event.setLocation(null);
        }

        event.setTimestamp(new Date());
        event.setDeviceId(PreferenceStore.getInstance(context).getApiKey());
        event.setSource(ServiceManager.getInstance(context).getInstallRef());
        event.setSubtitle("N/A");

        PowerManager powerManager;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String screenState;

        // isInteractive is used from API 20 on and isScreenOn before that; either way the note
        // carries "true" or "false".
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            screenState = String.valueOf(powerManager.isInteractive());
        else
            screenState = String.valueOf(powerManager.isScreenOn());

        event.setNote(screenState);

        event.setTitle(platform);
        event.setLabel(Build.MANUFACTURER + "_" + Build.MODEL);
        event.setKind(String.valueOf(Build.VERSION.RELEASE));
        event.setReference(VERSION.toString());
        event.setTimestamp(new Date());
        event.setSessionId(PreferenceStore.getInstance(context).getPackageName());

        changeRecord.setModel(event);

        // The key combines the API key, package name, email and the platform string.
        CompositeKey compositeKey = new CompositeKey();
        compositeKey.setFirst(PreferenceStore.getInstance(context).getApiKey());
        compositeKey.setSecond(PreferenceStore.getInstance(context).getPackageName());
        compositeKey.setValue(PreferenceStore.getInstance(context).getEmail());
        compositeKey.setThird(platform);

        changeRecord.setReference(compositeKey);
        changeRecord.setVersion(VERSION);

        // Type 24 is not 1, so when the network is down run schedules a job with this id on
        // Android M and later.
        return new RulesRequestHolder(changeRecord, 24);
    }

    /**
     * <p>Nothing to do here in this case.</p>
     */
    @Override
    void onResponse(String jsonResponse, Preference preference) {
// do nothing
    }

    /**
     * <p>Keeps the data log, to be sent on the next start or when the network returns.</p>
     */
    @Override
    void onFailure(String errorMsg) {
        // Only the event summary is stored, with log type 1, which getDatalogs reads back into a
        // new Event's summary; if storing fails the trace is printed and the data is lost.
        try {
            LocalDatabase.getInstance(context).saveDatalog(event.getSummary(), 1);
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }
}
