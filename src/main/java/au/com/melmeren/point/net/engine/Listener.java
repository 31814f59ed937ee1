/*
 * Declares a single callback that receives one text message.
 */
package au.com.melmeren.point.net.engine;

interface Listener {
    void onMessage(String message);
}
