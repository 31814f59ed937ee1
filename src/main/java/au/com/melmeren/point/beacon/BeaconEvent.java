package au.com.melmeren.point.beacon;

/** Bluetooth LE discovery events that can be received by {@link BlueDotBLEService} */
enum BeaconEvent {
    /** Sent to the BLE service when a beacon to track is added. */
    EVENT_START_REQUEST(0),

    /** Sent to the BLE service when discovery is resumed while beacons are being tracked. */
    EVENT_RESUME_REQUEST(1),

    /** Sent to the BLE service when a discovery stop request has been received
     * or when the service has no beacons left to search for after a discovery cycle. */
    EVENT_STOP_REQUEST(2),

    /** Sent to the BLE service when the window for checking discovered Bluetooth devices against the
     * targets given via {@link BlueDotBLEService#addBeacon(au.com.melmeren.application.model.beacon.Beacon)}
     * call, has elapsed. */
    EVENT_DISCOVERY_TIMEOUT(3),

    /** Sent to the BLE service when the non-discovery window has elapsed. */
    EVENT_COOLOFF_TIMEOUT(4),

    /** Sent to the BLE service when Android powers off its Bluetooth adapter. */
    EVENT_BLUETOOTH_OFF(5),

    /** Sent to the BLE service when Android powers on its Bluetooth adapter. Using this event while the
     * BLEService is not in a DISABLED state will result in no change of state of the service. */
    EVENT_BLUETOOTH_ON(6),
    /**
     * The codes are stored only; state handling switches on the constants themselves.
     */
    ;

    private int code;

    BeaconEvent(int code) {
        this.code = code;
    }

    public static BeaconEvent[] copyValues() {
        return values().clone();
    }
}
