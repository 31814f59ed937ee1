/*
 * Data holder for a customer lookup: a token plus either a phone number or a customer id, as
 * ValidateUserAsyncTask reads it.
 */
package com.alronix.concierge.swdeligroup.models;

public class ValidateCustomerRequest {
    public String token;

    public String phoneNumber;
    public long customerId;

}
