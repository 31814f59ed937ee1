/*
 * Listener with one notification for start and one for stop.
 */
package au.com.melmeren.point.net.engine;

interface StatusCallback {
    void onStart();
    void onStop();
}
