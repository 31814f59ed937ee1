/*
 * An immutable row of the store list; its four strings are already formatted for display, set once
 * in the constructor and only read back.
 */
package com.alronix.concierge.swdeligroup.controls;

/**
 * One row of the store list: name, address (two lines), phone and formatted distance.
 */
public class StoreLocationItem {
    private final String storeName;
    private final String storeAddress;
    private final String storePhone;
    private final String storeDistance;

    /**
     * All four arguments are Strings, so swapping phone and distance at a call site still
     * compiles; note the getters list distance before phone.
     */
    public StoreLocationItem(String name, String address, String phone, String distance) {
        storeName = name;
        storeAddress = address;
        storePhone = phone;
        storeDistance = distance;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreDistance() {
        return storeDistance;
    }

    public String getStorePhone() {
        return storePhone;
    }
}
