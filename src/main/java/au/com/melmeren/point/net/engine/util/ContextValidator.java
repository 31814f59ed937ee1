package au.com.melmeren.point.net.engine.util;

import android.content.Context;

/**
 * Checks the context handed to the SDK's entry point.
 */
public final class ContextValidator {

    /**
     * Static checks only; no instances.
     */
    private ContextValidator() {
    }

    /**
     * @return true if the context can be used, that is, it is not null.
     */
    public static boolean isValid(Context context) {
        return context != null;
    }
}
