/*
 * Keeps one shared store of device state and turns a LocationEventData into a CheckInAction for
 * upload. Callers feed it through updateLocation, which refreshes the cached screen orientation,
 * and updateRotation, which copies a rotation matrix and derives attitude angles from it.
 * buildCheckin then reads those cached values together with the event's fix, zone, fence and
 * beacon data. Until updateRotation has run the attitude is null, and until updateLocation gets a
 * non-null fix the orientation is null, so a check-in built earlier carries nulls in those fields.
 * The id from getBluedotId is read from, or created in, LocalDatabase and then cached.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.application.model.geo.PositionSample;
import au.com.melmeren.application.model.geometry.Vector3;
import au.com.melmeren.model.geo.Point;

import java.util.Date;
import java.util.UUID;

class CheckinBuilder {

    private static final String TAG = CheckinBuilder.class.getName();
    private static CheckinBuilder instance = null;

    /**
     * Context from the first getInstance call; used for system services, the package name, the
     * package manager and the database.
     */
    private Context context;
    private String bluedotId;
    private String screenOrientation;
    private Location lastLocation;
    private Vector3 attitude;
    /**
     * Angles in radians written by SensorManager.getOrientation; replaced on each updateAttitude
     * call.
     */
    private float[] orientationAngles;
    /**
     * Private 16-element copy of the last matrix passed to updateRotation; null until that has
     * been called.
     */
    private float[] rotationMatrix;
    /**
     * When non-null, buildCheckin takes its speed from here before looking at the fix.
     */
    private Velocity motion;

    protected CheckinBuilder(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance; the context given on the first call is kept and contexts
     * passed later are ignored.
     */
    public static CheckinBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new CheckinBuilder(context);
        }
        return instance;
    }

    private String getPlatform() {
        return "android";
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getScreenOrientation() {
        return this.screenOrientation;
    }

    /**
     * Maps the default display's rotation to one of two labels: 0 and 180 degrees give "Portrait",
     * 90 and 270 give "Landscape", and any other value also falls back to "Landscape".
     */
    private void updateScreenOrientation() {
        String orientation = "";
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();
        switch (mDisplay.getRotation()) {
            case Surface.ROTATION_0:
                orientation = "Portrait";
                break;
            case Surface.ROTATION_180:
                orientation = "Portrait";
                break;
            case Surface.ROTATION_90:
                orientation = "Landscape";
                break;
            case Surface.ROTATION_270:
                orientation = "Landscape";
                break;
            default:
                orientation = "Landscape";
        }
        this.screenOrientation = orientation;
    }

    private Vector3 getAttitude() {
        return attitude;
    }

    /**
     * Needs rotationMatrix to have been set by updateRotation; SensorManager.getOrientation fills
     * azimuth, pitch and roll in radians, which are then converted to degrees.
     */
    private void updateAttitude() {
        // "rotationMatrix" now has up-to-date information.

        orientationAngles = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        // Radians times 180/PI gives degrees, e.g. an azimuth of PI/2 becomes 90.0; the arithmetic
        // runs in double and is cast back to float.
        float azimuth = (float) (orientationAngles[0] * (180 / Math.PI));
        float pitch = (float) (orientationAngles[1] * (180 / Math.PI));
        float roll = (float) (orientationAngles[2] * (180 / Math.PI));

        this.attitude = new Vector3(azimuth, pitch, roll);
    }

    // This method builds the checkin request from InZone location
    public CheckInAction buildCheckin(LocationEventData locationEventData) {

        // Each value lands in the setter shown, so for instance the screen orientation goes into
        // setPlaceName, the attitude into setLocation and the OS release into setSessionId.
        CheckInAction model = new CheckInAction();
        android.location.Location fix = locationEventData.getLocation();
        {
            PositionSample location = new PositionSample();
            au.com.melmeren.model.geo.Location aLoc = new au.com.melmeren.model.geo.Location();
            // With no fix the position sample is attached empty and the check-in timestamp is left
            // unset.
            if (fix != null) {
                // Accuracy, altitude and bearing are copied only when the fix reports them, so
                // missing readings stay unset rather than becoming zero.
                if (fix.hasAccuracy()) {
                    aLoc.setAccuracy(fix.getAccuracy());
                    location.setPositionAccuracy(fix.getAccuracy());
                }
                if (fix.hasAltitude()) {
                    aLoc.setAltitude((float) fix.getAltitude());
                }
                if (fix.hasBearing()) {
                    location.setBearing(fix.getBearing());
                }
                Point p = new Point();
                p.setLatitude(fix.getLatitude());
                p.setLongitude(fix.getLongitude());
                aLoc.setPoint(p);
                location.setLocation(aLoc);
                // Both the sample time and the check-in timestamp come from the fix time in epoch
                // milliseconds, not from the current clock.
                location.setTime(new Date(fix.getTime()));
                model.setTimestamp(new Date(fix.getTime()));
            }
            model.setPosition(location); //this is position sample
        }

        {
            model.setZoneName(locationEventData.getReference());
            model.setLegacyId(getBluedotId());
            model.setPlaceName(getScreenOrientation());
            model.setLocation(getAttitude());
            model.setVenue(getPlatform());
            model.setSessionId(getOsVersion());

            // Speed comes from the first available source: cached motion, then the fix's own
            // speed, then -1 as a marker that no speed is known.
            if (getMotion() != null) {
                model.setAccuracy(getMotion().getSpeed());
            } else if( fix != null && fix.hasSpeed()){
                model.setAccuracy(fix.getSpeed());
            } else {
                model.setAccuracy(-1f);
            }
            // A fresh random UUID on every call, so two check-ins built from the same event still
            // get distinct place ids; LocalDatabase uses this value as the checkout cache row key.
            model.setPlaceId(UUID.randomUUID().toString());
            model.setNote(PointServiceConstants.DEVICE_MODEL);
            model.setCity(locationEventData.getPayload());
            model.setCountry(locationEventData.getPrimaryId());
            model.setRegion(locationEventData.getSecondaryId());
            Fence fence = locationEventData.getFence();
            if (fence != null) {
                model.setSource(fence.getName());
            }

            Beacon beacon = locationEventData.getBeacon();
            if (beacon != null) {
                model.setReference(beacon.getName());
            }
            model.setAddress(locationEventData.getZoneId());
            model.setExtra(locationEventData.getZoneName());

            model.setZoneId(context.getPackageName());
            // Shares the version constant with ApiRequestThread, so the request and the check-in
            // report the same value.
            model.setPostcode(ApiRequestThread.VERSION.toString()); //sdk version
            model.setCity(locationEventData.getPayload());

            // If the package lookup throws, the trace is printed and the locale field stays unset;
            // the rest of the check-in is still returned.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = packageInfo.versionName;
                model.setLocale(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    public Velocity getMotion() {
        return motion;
    }

    /**
     * Stores the fix and, for a non-null fix, refreshes the cached screen orientation; a null fix
     * leaves the previous orientation in place.
     */
    public void updateLocation(android.location.Location fix) {
        LocalDatabase localDatabase = null;
        lastLocation = fix;
        localDatabase = LocalDatabase.getInstance(context);
        PositionSample location = new PositionSample();
        au.com.melmeren.model.geo.Location aLoc = new au.com.melmeren.model.geo.Location();
        if (fix != null) {
            if (fix.hasAccuracy()) {
                aLoc.setAccuracy(fix.getAccuracy());
                location.setPositionAccuracy(fix.getAccuracy());
            }
            if (fix.hasAltitude()) {
                aLoc.setAltitude((float) fix.getAltitude());
            }
            if (fix.hasBearing()) {
                location.setBearing(fix.getBearing());
            }
            Point p = new Point();
            p.setLatitude(fix.getLatitude());
            p.setLongitude(fix.getLongitude());
            aLoc.setPoint(p);
            location.setLocation(aLoc);
            location.setTime(new Date(fix.getTime()));
            updateScreenOrientation();
        }
    }

    /**
     * The array must hold at least 16 floats or System.arraycopy throws; copying lets the caller
     * reuse its array after the call. The attitude is recomputed at once from the copy.
     */
    public void updateRotation(float[] rotationMatrix) {
        // "rotationMatrix" now has up-to-date information.
        this.rotationMatrix = new float[16];
        System.arraycopy(rotationMatrix, 0, this.rotationMatrix, 0, 16);
        updateAttitude();
    }

    /**
     * On first use the id is loaded from the database; if none is stored a new one is generated
     * and saved, so later calls and later runs return the same value. After that the cached field
     * is returned without touching the database.
     */
    public String getBluedotId() {
        if (bluedotId == null) {
            LocalDatabase db = LocalDatabase.getInstance(context);
            String id = db.getBluedotId();
            if (id != null) {
                bluedotId = id;
            } else {
                bluedotId = new EmptyModel().getID();
                db.saveBluedotId(bluedotId);
            }
        }
        return bluedotId;
    }

}
