/*
 * Runnable the service posts when no beacons remain, so that its stop request is handled after the
 * state update.
 */
package au.com.melmeren.point.beacon;

class StopRequestTask implements Runnable {
    final BlueDotBLEService service;

    StopRequestTask(BlueDotBLEService service) {
        this.service = service;
    }

    public void run() {
        service.handleEvent(BeaconEvent.EVENT_STOP_REQUEST);
    }
}
