/*
 * Binder that onBind returns, letting a bound client call getService to reach the BLE service
 * directly.
 */
package au.com.melmeren.point.beacon;

import android.os.Binder;

public class BeaconBinder extends Binder {
    final BlueDotBLEService service;

    public BeaconBinder(BlueDotBLEService service) {
        this.service = service;
    }

    public BlueDotBLEService getService() {
        return service;
    }
}
