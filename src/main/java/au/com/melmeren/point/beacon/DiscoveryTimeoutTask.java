/*
 * Runnable posted on the service's handler that raises EVENT_DISCOVERY_TIMEOUT when the scan
 * window ends.
 */
package au.com.melmeren.point.beacon;

class DiscoveryTimeoutTask implements Runnable {
    final BlueDotBLEService service;

    DiscoveryTimeoutTask(BlueDotBLEService service) {
        this.service = service;
    }

    public void run() {
        service.handleEvent(BeaconEvent.EVENT_DISCOVERY_TIMEOUT);
    }
}
