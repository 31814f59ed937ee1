/*
 * Android service that keeps the point engine running. Creating it registers the service manager's
 * receiver and initializes the shared controller, and destroying it undoes both in reverse order.
 * Each start intent decides whether the system restarts the service after killing it.
 */
package au.com.melmeren.point.net.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public final class BlueDotPointService extends Service {

      public static final String TAG = BlueDotPointService.class.getSimpleName();

    public static final String SERVICE_STARTED_SUCCESSFUL = "bluedot_point_service_started_successful";
    public static final String SERVICE_STOPPED = "bluedot_point_service_stopped";
    public static final String SERVICE_ERROR = "bluedot_point_service_error";
    public static final String EXTRA_ERROR = "bluedot_error";
    public static final String EXTRA_BACKGROUND_MODE = "background_mode";

    static boolean isStarted = false;
    /**
     * Records the stickiness chosen by the latest start command.
     */
    static boolean isSticky = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    private PointServiceController controlEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = false;
        ServiceManager.getInstance(this).registerReceiver();
        controlEngine = PointServiceController.getInstance(getApplicationContext());
        controlEngine.initialize();
        Log.i(TAG, "Acme service created.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controlEngine != null) {
            controlEngine.tearDown();
        }
        isStarted = false;
        ServiceManager.getInstance(this).unRegisterReceiver();
        LocalDatabase.getInstance(this).clearCheckoutCache();
        Log.i(TAG, "Acme service destroyed.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, so that case stays
        // sticky.
        if (intent != null) {
            boolean isSticky = intent.getBooleanExtra(EXTRA_BACKGROUND_MODE, false);
            if (isSticky) {
                BlueDotPointService.isSticky = true;
                Log.i(TAG, "Acme service started as STICKY");
            } else {
                BlueDotPointService.isSticky = false;
                Log.i(TAG, "Acme service started as NOT_STICKY");
                // A missing background-mode extra also reads as false, so it ends here with
                // START_NOT_STICKY too.
                return START_NOT_STICKY;
            }
        } else {
            BlueDotPointService.isSticky = true;
            Log.i(TAG, "Acme service started as STICKY");
        }
        return START_STICKY;
    }

}
