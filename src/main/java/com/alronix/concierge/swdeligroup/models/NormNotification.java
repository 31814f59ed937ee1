/*
 * Pairs a message type string with a NormCustomerResponse status payload.
 */
package com.alronix.concierge.swdeligroup.models;

public class NormNotification {
    public String messageType;

    public NormCustomerResponse status;
}
