/*
 * Lollipop-and-later scan callback that turns each ScanResult's device address and RSSI into a
 * DiscoveredBeacon in the owning service's discovered set for the current window.
 */
package au.com.melmeren.point.beacon;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class LollipopScanCallback extends ScanCallback {
    final BlueDotBLEService service;

    LollipopScanCallback(BlueDotBLEService service) {
        this.service = service;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        DiscoveredBeacon newDiscoveredBeacon = new DiscoveredBeacon(result.getDevice().getAddress(), result.getRssi());
        service.mDiscoveredBeacons.add(newDiscoveredBeacon);
    }
}
