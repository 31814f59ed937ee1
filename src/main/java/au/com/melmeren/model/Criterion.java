package au.com.melmeren.model;

/**
 * Marker for criteria a rule can test.
 */
public interface Criterion {
}
