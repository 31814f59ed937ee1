package au.com.melmeren.model;

/**
 * Marker for model records.
 */
public interface IModel {
}
