/*
 * Hands the bound beacon service to the owning tracker and registers the tracker as its discovery
 * callback.
 */
package au.com.melmeren.point.net.engine;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.point.beacon.BeaconBinder;

class BleServiceConnection implements ServiceConnection {
    final LocationTracker owner;

    BleServiceConnection(LocationTracker locationTracker) {
        this.owner = locationTracker;
    }

    @Override
    public void onServiceConnected(ComponentName app, IBinder service) {
        BeaconBinder binder = (BeaconBinder) service;
        owner.bleService = binder.getService();
        owner.bleService.setDiscoveryCallback(owner);
        // Beacons added before the bind finished are passed on once. The list is then nulled, so
        // later adds go straight to the service.
        if (owner.pendingBeacons != null) {
            for (Beacon beacon : owner.pendingBeacons) {
                owner.bleService.addBeacon(beacon);
            }
            owner.pendingBeacons = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the reference cleared, the tracker queues new beacons again instead of calling a
        // lost service.
        owner.bleService = null;
    }
}
