package au.com.melmeren.point.beacon;

/** Bluetooth LE discovery states */
enum DiscoveryState {
    /** Service set-up. Bluetooth is not enabled on the device or the adapter is not available. (Initial) */
    STATE_DISABLED(0x0),
    /** Set-up state when disabled but has received a start discovery request. */
    STATE_DISABLED_SCANPENDING(0x1),
    /** Service is waiting for further instruction. */
    STATE_STOPPED(0x2),
    /** Discovering for point-like devices for a short period of time. */
    STATE_DISCOVERING(0x3),
    /** Waiting for the next discovery cycle. */
    STATE_COOLINGOFF(0x4)
    ;

    /**
     * The codes are stored only; transitions switch on the constants themselves.
     */
    private int code;
    DiscoveryState(int code) {
        this.code = code;
    }

    public static DiscoveryState[] copyValues() {
        return values().clone();
    }
}
