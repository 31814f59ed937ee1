/*
 * Data holder for a customer's status: identity, phone, whether an order exists with its date and
 * id, and telemetrics settings.
 */
package com.alronix.concierge.swdeligroup.models;

import java.util.Date;

public class NormStatusResponse {
    public long customerId;
    public String name;
    public String phoneNumber;
    public boolean hasOrder;
    public Date orderDate;

    public long orderId;

    public String telemetricsKey;
    public String telemetricsUrl;
}
