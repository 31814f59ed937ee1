/*
 * Single-method listener that receives each reported Location.
 */
package au.com.melmeren.point.net.engine;

import android.location.Location;

interface LocationCallback {
    void onLocationChanged(Location location);
}
