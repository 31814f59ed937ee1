package au.com.melmeren.application.model.customer;

/**
 * Customer a beacon belongs to.
 */
public class Customer {
}
