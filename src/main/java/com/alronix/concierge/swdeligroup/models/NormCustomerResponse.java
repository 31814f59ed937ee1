/*
 * Extends the RegisterCustomerRequest fields with a customer id, telemetrics settings, a device
 * type, a favorites list and a nested order.
 */
package com.alronix.concierge.swdeligroup.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NormCustomerResponse extends RegisterCustomerRequest {
    /**
     * Gson maps this field to the JSON key id.
     */
    @SerializedName("id")
    public long customerId;
    public String telemetricsUrl;
    public String telemetricsKey;
    public int deviceType;

    public List<String> favorites;

    public NormOrder order;
}
