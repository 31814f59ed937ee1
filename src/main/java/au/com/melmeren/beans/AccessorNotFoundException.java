/*
 * Thrown when a property lacks an accessor for a mode; the message upper-cases the mode and names
 * the property.
 */
package au.com.melmeren.beans;

final class AccessorNotFoundException extends Exception {

    public AccessorNotFoundException(AccessMode accessMode, BeanProperty property) {

        super(String.format("No accessor method was defined for %S au.com.melmeren.application.model.access, for " + property.getName() + ".", accessMode.toString()));
    }
}
