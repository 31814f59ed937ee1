/*
 * Adds a label, an id, an address, coordinates and a distance value to the StoreLocation fields.
 */
package com.alronix.concierge.swdeligroup.models;

public class NormLocation extends StoreLocation {
    public String label;
    public String locationId;
    public String address;
    public double latitude;
    public double longitude;

    public double distance;
}
