/*
 * Pre-Lollipop LE scan callback that records each sighting's address and RSSI as a
 * DiscoveredBeacon in the owning service's discovered set, which is read when the window ends.
 */
package au.com.melmeren.point.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
    final BlueDotBLEService service;

    LegacyScanCallback(BlueDotBLEService service) {
        this.service = service;
    }

    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
        DiscoveredBeacon newDiscoveredBeacon = new DiscoveredBeacon(bluetoothDevice.getAddress(), rssi);
        service.mDiscoveredBeacons.add(newDiscoveredBeacon);
    }
}
