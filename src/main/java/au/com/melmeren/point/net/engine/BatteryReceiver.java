/*
 * Logs the battery level through the owning tracker's context each time the battery-changed
 * broadcast arrives. The level falls back to 0 when the intent lacks that extra.
 */
package au.com.melmeren.point.net.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver {
    final LocationTracker owner;

    BatteryReceiver(LocationTracker locationTracker) {
        this.owner = locationTracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionLogger.log("SDK_Battery_Level," + String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)), "sdk", owner.context, true, true);
    }
}
