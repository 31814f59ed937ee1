/*
 * Data holder with one public string field, ll, and no behaviour.
 */
package com.alronix.concierge.swdeligroup.models;

public class GetLocationsRequest {

    public String ll;

}
