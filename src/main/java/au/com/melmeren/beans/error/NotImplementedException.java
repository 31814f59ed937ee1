package au.com.melmeren.beans.error;

/**
 * Thrown by an operation that has no implementation.
 */
public class NotImplementedException extends RuntimeException {

}
