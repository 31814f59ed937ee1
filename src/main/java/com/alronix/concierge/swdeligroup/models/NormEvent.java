/*
 * Data holder for one beacon event, with defaults of zero duration, creation-time local time, not
 * leaving and an rssi of -32.
 */
package com.alronix.concierge.swdeligroup.models;

import java.util.Date;

public class NormEvent {
    public String locationId;
    public int duration = 0;
    public int beaconId;

    public Date eventLocalTime = new Date();

    public boolean leaveBeacon = false;
    public int rssi = -32;
}
