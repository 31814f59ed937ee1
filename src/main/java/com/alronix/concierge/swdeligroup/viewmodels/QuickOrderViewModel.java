/*
 * Holds one public, mutable location string, exposed directly without getters or data binding.
 */
package com.alronix.concierge.swdeligroup.viewmodels;

public class QuickOrderViewModel {
    public String location;

}
