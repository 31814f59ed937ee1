/*
 * Marker type for triggers; it declares no methods.
 */
package au.com.melmeren.trigger;

public interface Trigger {}
