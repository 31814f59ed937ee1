package au.com.melmeren.beans.error;

/**
 * Unchecked exception type of this library
 *
 */
public final class SdkException extends RuntimeException{

}
