/*
 * Data holder for customer registration fields, where osType defaults to 2 and the rest take Java
 * defaults.
 */
package com.alronix.concierge.swdeligroup.models;

public class RegisterCustomerRequest {
    public String phoneNumber;
    public String make;
    public String model;
    public int osType = 2;
    public String name;
    public boolean isDemoUser;
    public int color;
}
