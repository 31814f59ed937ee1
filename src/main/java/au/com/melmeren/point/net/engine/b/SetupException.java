/*
 * Unchecked exception carrying a setup error message, needing no throws clause.
 */
package au.com.melmeren.point.net.engine.b;

final class SetupException extends RuntimeException{

    public SetupException(String message) {
        super(message);
    }
}
