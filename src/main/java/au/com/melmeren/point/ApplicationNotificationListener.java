package au.com.melmeren.point;

import android.location.Location;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.point.net.engine.BeaconInfo;
import au.com.melmeren.point.net.engine.ZoneInfo;

import java.util.Map;

/**
 * Receives the check-ins and check-outs of zones whose rules notify the application; the map holds
 * the zone's custom data.
 */
public interface ApplicationNotificationListener {

    /**
     * Check-ins report the location, while the check-out callbacks below report dwellTime in its
     * place.
     */
    void onCheckIntoFence(Fence fence, ZoneInfo zoneInfo, Location location, Map<String, String> customData, boolean isCheckOut);

    /**
     * Proximity is passed only for beacons.
     */
    void onCheckIntoBeacon(BeaconInfo beaconInfo, ZoneInfo zoneInfo, Location location, Proximity proximity, Map<String, String> customData, boolean isCheckOut);

    void onCheckedOutFromFence(Fence fence, ZoneInfo zoneInfo, int dwellTime, Map<String, String> customData);

    void onCheckedOutFromBeacon(BeaconInfo beaconInfo, ZoneInfo zoneInfo, int dwellTime, Map<String, String> customData);
}
