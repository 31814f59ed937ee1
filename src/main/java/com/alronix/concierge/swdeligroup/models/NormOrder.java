package com.alronix.concierge.swdeligroup.models;

/**
 * An open order as the ordering server sends it (parsed by Gson). Description lines are separated
 * by CRLF; in descriptionWithPrice each line's columns by TAB.
 */
public class NormOrder {
    /**
     * Gson fills fields by name, so each field must keep the server's key. A renamed field stays
     * at its default.
     */
    public long sessionId;
    public String orderId;
    public String checkNumber;
    public String status;

    public String orderLabel;
    public String total;
    public String due;
    public String description;
    public String descriptionWithPrice;

    public String getCheckNumber() {
        return checkNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }
}
