/*
 * Runnable posted on the service's handler that raises EVENT_COOLOFF_TIMEOUT once the cool-off
 * delay ends.
 */
package au.com.melmeren.point.beacon;

class CoolOffTimeoutTask implements Runnable {
    final BlueDotBLEService service;

    CoolOffTimeoutTask(BlueDotBLEService service) {
        this.service = service;
    }

    public void run() {
        service.handleEvent(BeaconEvent.EVENT_COOLOFF_TIMEOUT);
    }
}
