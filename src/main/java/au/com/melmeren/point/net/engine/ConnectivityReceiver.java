package au.com.melmeren.point.net.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Once a network is connected again, retries what could not be sent while offline: a failed rules
 * download, the stored check-ins and the stored data logs.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final PointServiceController owner;

    ConnectivityReceiver(PointServiceController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no network, and only a connected network
        // starts the retries.
        if (info != null && info.isConnected()) {
            // Retries the rules download first, then sends the stored check-ins, then the stored
            // data logs.
            EvaluationEngine.getInstance(context).retryRulesDownload();
            owner.sendStoredCheckins();
            owner.sendStoredDatalogs();
        }
    }
}
