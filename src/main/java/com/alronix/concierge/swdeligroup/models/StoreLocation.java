/*
 * Data holder for a store's name, two address lines, city, state, zip and phone.
 */
package com.alronix.concierge.swdeligroup.models;

public class StoreLocation {
    public String name;
    public String line1;
    public String line2;
    public String city;
    public String state;
    public String zip;
    public String phone;
}
