/*
 * Receives the outcome of an authentication attempt: success, or a failure or error with details.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.point.BDAuthenticationError;

interface AuthCallback {

    void onSuccess();

    void onFailure(BDAuthenticationError error);

    void onError(BDAuthenticationError error);
}
