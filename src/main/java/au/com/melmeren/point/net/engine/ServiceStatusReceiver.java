/*
 * Passes each broadcast to ServiceManager: the intent is always stored in receivedIntent, and
 * handleIntent runs under the listener list's lock only when listeners are registered.
 */
package au.com.melmeren.point.net.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceStatusReceiver extends BroadcastReceiver {

    final ServiceManager serviceManager;

    ServiceStatusReceiver(ServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored even with no listeners, so the latest status stays in receivedIntent.
        serviceManager.receivedIntent = intent;
        synchronized (serviceManager.serviceStatusListeners) {
            if(serviceManager.serviceStatusListeners.size() >0) {
                serviceManager.handleIntent();
            }
        }
    }
}
