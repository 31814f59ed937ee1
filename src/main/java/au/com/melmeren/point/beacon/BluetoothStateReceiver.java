/*
 * Listens for Bluetooth adapter state broadcasts and turns the on and off states into beacon
 * events on the BLE service it was built with.
 */
package au.com.melmeren.point.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes Bluetooth power changes on to the BLE service as beacon events.
 */
class BluetoothStateReceiver extends BroadcastReceiver {
    /**
     * The service that receives the events; it is set once, in the constructor.
     */
    final BlueDotBLEService service;

    BluetoothStateReceiver(BlueDotBLEService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as BluetoothAdapter.ERROR, which matches neither branch, so
        // nothing is sent. The turning-on and turning-off states are ignored as well.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            service.handleEvent(BeaconEvent.EVENT_BLUETOOTH_ON);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            service.handleEvent(BeaconEvent.EVENT_BLUETOOTH_OFF);
        }
    }
}
