/*
 * Periodic check that stops location tracking and pauses beacon discovery once no motion has been
 * recorded for over 30 seconds. It then re-arms motion detection, so movement can restart
 * tracking.
 */
package au.com.melmeren.point.net.engine;

class NoMotionCheckTask implements Runnable {
    final LocationTracker owner;

    NoMotionCheckTask(LocationTracker locationTracker) {
        this.owner = locationTracker;
    }

    @Override
    public void run() {
        if ((System.currentTimeMillis() - owner.lastMotionTime) > 30000L) {
            SessionLogger.log("SDK_Mode_NoMotion", "sdk", owner.context, true, true);
            owner.stopLocationTracking();
            if (PointServiceController.getInstance(owner.context).isBleAvailable()) {
                owner.pauseBleDiscovery();
            }
        }
        owner.startMotionMonitoring();
    }
}
