/*
 * Declares a view-model class that holds no state and defines no methods.
 */
package com.alronix.concierge.swdeligroup.viewmodels;

public class OptInViewModel {

}
