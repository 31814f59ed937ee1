package au.com.melmeren.point.net.engine;

/**
 * <p>Thrown when data could not be saved to the store</p>
 *
 */
class StorageException extends Exception {
    /**
     * Carries only a message; there is no cause.
     */
    StorageException(String detailMessage) {
        super(detailMessage);

    }

}
