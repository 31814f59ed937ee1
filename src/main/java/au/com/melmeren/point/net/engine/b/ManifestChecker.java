/*
 * Checks that the app's manifest declares the services the SDK needs, by asking PackageManager
 * whether an explicit intent for each class resolves to a service. BlueDotPointService is always
 * required and DataJobScheduler only from API level 23. A missing one throws the unchecked
 * SetupException, so verifyManifest returns true or throws, never false.
 */
package au.com.melmeren.point.net.engine.b;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import au.com.melmeren.point.net.engine.BlueDotPointService;
import au.com.melmeren.point.net.engine.DataJobScheduler;

public final class ManifestChecker {
    /*
     * Throws SetupException if a required service is not declared in the manifest.
     */
    public static boolean verifyManifest(Context context){
        return checkManifestServices(context);
    }

    private static boolean checkManifestServices(Context context){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, BlueDotPointService.class);
        if (packageManager.queryIntentServices(intent,  PackageManager.MATCH_DEFAULT_ONLY).isEmpty()){
            throw new SetupException("BlueDotPointService is not declared in AndroidManifest.xml. Please declare the service, for further information visit http://docs.sdk-vendor.example/display/DEVDOC10/Android+SDK");
        }
        // API level 23 is Android 6.0; on earlier versions the scheduler service is not checked.
        if (Build.VERSION.SDK_INT >= 23) {
            intent = new Intent(context, DataJobScheduler.class);
            if (packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                throw new SetupException("DataJobScheduler is not declared in AndroidManifest.xml. Please declare the service, for further information visit http://docs.sdk-vendor.example/display/DEVDOC10/Android+SDK");
            }
        }
        return true;
    }
}
