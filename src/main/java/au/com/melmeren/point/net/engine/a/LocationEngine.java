/*
 * Turns JSON messages from a TCP location feed into Location fixes for a LocationListener. A
 * StreamReaderThread, given this engine, connects to host and port and passes each framed payload
 * to parseJsonString. That method keeps only setProperties commands for the location sensor and
 * builds a fix through parseLocation. start records the provider name, sets started and launches
 * the reader if none is active; stop only clears started, so the connection stays open and later
 * messages are discarded. A host set through setHost takes effect only when the reader next
 * connects.
 */
package au.com.melmeren.point.net.engine.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationEngine {
    private final String tag = "LocationEngine";
    private final boolean debugEnabled = true;
    private Context context;
    private StreamReaderThread reader;
    private LocationListener listener;
    
    // Protocol.
    private final String defaultHost = "10.0.2.2";
    private final int defaultPort = 6868;
    private final byte startByte = 0x02;
    private final byte endByte = 0x03;
    private final String commandKey = "command";
    private final String sensorKey = "sensor";
    private final String valueKey = "value";
    private final String setPropertiesCommand = "setProperties";
    private final String locationSensor = "location";
    private final String latKey = "lat";
    private final String lonKey = "lon";
    private final String altitudeKey = "altitude";
    private final String accuracyKey = "accuracy";
    private final String altitudeAccuracyKey = "altitudeAccuracy";
    
    private boolean started = false;
    private String provider;
    
    /**
     * Package-visible so StreamReaderThread reads them when it opens its socket.
     */
    String host = defaultHost;
    int port = defaultPort;

    public LocationEngine(Context mContext, LocationListener mLocationListener) {
        this.context = mContext;
        this.listener = mLocationListener;
        
        reader = new StreamReaderThread(this);
    }

    private void parseLocation(JSONObject location) {
        // optDouble yields NaN for a missing or non-numeric key, which the check below rejects.
        Double lat = location.optDouble(latKey);
        Double lon = location.optDouble(lonKey);
        Double accuracy = location.optDouble(accuracyKey);
        Double altitude = location.optDouble(altitudeKey);
        Double altitudeAccuracy = location.optDouble(altitudeAccuracyKey);
        if (!lat.isNaN() && !lon.isNaN() && !accuracy.isNaN() && !altitude.isNaN()) {
            Location output = new Location(provider);
            // The fix is stamped with the time of receipt, not a time taken from the message.
            output.setTime(System.currentTimeMillis());
            output.setLatitude(lat);
            output.setLongitude(lon);
            output.setAltitude(altitude);
            output.setAccuracy(accuracy.floatValue());
            if (listener != null)
                listener.onLocationChanged(output);
            }
        }
    
    final void parseJsonString(String input) {
        if (debugEnabled) { Log.d(tag, "parseJSONString(): " + input); }
        try {
            JSONObject json = new JSONObject(input);
            String command = json.optString(commandKey);
            String sensor = json.optString(sensorKey);
            JSONObject value = json.optJSONObject(valueKey);
            if (command != null && sensor != null) {
                // Messages arriving while stopped are parsed but dropped here.
                if (started && value != null && command.equals(setPropertiesCommand) && sensor.equals(locationSensor)) {
                    parseLocation(value);
                }
            }
        } catch (JSONException ex) {
            Log.e(tag, "parseJSONString() " + ex.toString());
        }
    }
    
    public void stop() {
        if (debugEnabled) { Log.d(tag, "stopLocationUpdate()"); }
        // The reader thread keeps running; only delivery of fixes stops.
        started = false;
    }
            
    public void start(String mProvider) {
        if (debugEnabled) { Log.d(tag, "startLocationUpdate()"); }
        provider = mProvider;
        started = true;
        // If the reader is not already running (or connecting) then start it; one that has ended is replaced.
        if (!reader.isRunning() && !reader.isAlive()) {
            // A Java thread can be started only once, so a finished reader is replaced before
            // starting.
            if (reader.getState() == Thread.State.TERMINATED)
                reader = new StreamReaderThread(this);
            reader.start();
        }
    }
    
    public void setHost(String host){
        if(host != null)
            this.host = host;
    }
}
