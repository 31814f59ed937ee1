/*
 * Data holder for a report carrying a list of NormEvent entries, which starts empty rather than
 * null.
 */
package com.alronix.concierge.swdeligroup.models;

import java.util.ArrayList;
import java.util.List;

public class NormReport {
    public boolean isHubEvents = false;
    public long sourceId = 0;
    public int reportType = 0;

    public List<NormEvent> beaconEvents = new ArrayList<>();
}
