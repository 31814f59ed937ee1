package au.com.melmeren.model;

/**
 * Life-cycle state of a model record.
 */
public enum Status {
    /**
     * The only constant; a Status field that was never set is null.
     */
    ACTIVE
}
