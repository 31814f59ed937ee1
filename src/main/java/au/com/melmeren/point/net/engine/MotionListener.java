/*
 * Callback that the motion detector calls when accelerometer readings cross its threshold.
 */
package au.com.melmeren.point.net.engine;

interface MotionListener {
    void onMotionDetected();
}
