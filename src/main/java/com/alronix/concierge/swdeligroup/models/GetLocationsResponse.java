/*
 * Data holder wrapping a list of NormLocation entries, which stays null until assigned.
 */
package com.alronix.concierge.swdeligroup.models;

import java.util.ArrayList;

public class GetLocationsResponse {

    public ArrayList<NormLocation> locations;

}
