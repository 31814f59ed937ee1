/*
 * Replays a recorded location session. The constructor reads LocationSession.csv through
 * replayFile, and onLine fills parallel timestamp and location lists. interpolateLocation then
 * answers where the device was at a given offset by linear interpolation between the recorded
 * fixes around it. The search assumes rows are in ascending time order.
 */
package au.com.melmeren.point.net.engine.a;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

public class SessionPlayerLocation extends SessionPlayerBase {
	
	public static String tag = "SessionPlayerLocation";
	
	private static String fileName = "LocationSession.csv";
	
	private ArrayList<Long> timestamps = new ArrayList<Long>(); //timestamp offset in milliseconds
	private ArrayList<Location> locations = new ArrayList<Location>();
	/**
	 * Reset on each call; afterwards holds the index of the earlier fix used.
	 */
	private int index = 0;
	public static boolean sessionFileExists() {
		return hasSessionFile(fileName);
	}
	
	public SessionPlayerLocation() {
		replayFile(fileName);
	}
	

	public Object getLocation(long timeMilliseconds)
	{
		return interpolateLocation(timeMilliseconds);
	}

	public Location interpolateLocation(long timeMillisecondsSinceStart) {
		
		// a session with no fixes has nothing to replay
		if (locations.isEmpty()) {
			return null;
		}
		index = 0;
		// Finds the first fix whose timestamp is not before the requested time. With timestamps 0,
		// 1000, 2000 and t=1500 it stops at 2; the earlier fix is 1 and factor is
		// (1500-1000)/(2000-1000)=0.5, halfway between them.
		while ((index < timestamps.size()) && (timestamps.get(index) < timeMillisecondsSinceStart)) {
			index++;
		}
	  
		// Past the last fix both indexes point at the last one; at or before the first both are 0,
		// so the else branch copies that fix.
		int indexLastLocationAdded = index < timestamps.size() ? index : index - 1;
	  
		int indexLastLocation = index > 0 ? index - 1 : 0;
		index = indexLastLocation;
	  
		// interpolate
		Location location;
		if (indexLastLocationAdded != indexLastLocation) {
			Location location1 = locations.get(indexLastLocation);
			Location location2 = locations.get(indexLastLocationAdded);
			
			long timeMillisecondsSinceStart1 = timestamps.get(indexLastLocation);
			long timeMillisecondsSinceStart2 = timestamps.get(indexLastLocationAdded);
			
			double latitude1 = location1.getLatitude();
			double latitude2 = location2.getLatitude();
			double longitude1 = location1.getLongitude();
			double longitude2 = location2.getLongitude();

			double latDiff = latitude2 - latitude1;
			double lngDiff = longitude2 - longitude1;
			
			double elapsedTime = timeMillisecondsSinceStart - timeMillisecondsSinceStart1;
			double totalTime = timeMillisecondsSinceStart2 - timeMillisecondsSinceStart1;
			double factor = elapsedTime / totalTime;
			
			location = new Location(location1.getProvider());
			location.setLatitude(latitude1 + factor * latDiff);
			location.setLongitude(longitude1 + factor * lngDiff);
			// Only latitude and longitude are interpolated; accuracy comes from the earlier fix
			// and altitude is not set.
			location.setAccuracy(location1.getAccuracy());
			location.setTime(System.currentTimeMillis());
		} else {
			location = new Location(locations.get(indexLastLocation));
			location.setTime(System.currentTimeMillis());
		}
		
		return location;
	}

	@Override
	protected void onLine(String line) {
		// milliseconds,lat,lng,accuracy,provider
		
		String[] parts = line.split(",");

		try {
			
			long timestamp = Long.valueOf(parts[0]);
			double latitude = Double.valueOf(parts[1]);
			double longitude = Double.valueOf(parts[2]);
			float accuracy = Float.valueOf(parts[3]);
			String provider = parts[4].replace(" ", "");

			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAccuracy(accuracy);

			// Both lists are appended only after every field has parsed, so they stay the same
			// length; a short or malformed row throws and is logged instead.
			timestamps.add(new Long(timestamp));
			locations.add(location);
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}

	}



}
