/*
 * Fixed flags and device strings shared across the engine package.
 */
package au.com.melmeren.point.net.engine;

import android.os.Build;

public final class PointServiceConstants {

    public static final boolean MOTION_TRACK_ENABLED = true;
    public static final boolean USE_TLS12_SOCKET_FACTORY = true;

    public static final String PLATFORM = "Android";
    /**
     * Avoids repeating the maker: model "ABC 10" from maker "ABC" stays as it is, while model "10"
     * becomes "ABC 10".
     */
    public static final String DEVICE_MODEL = (Build.MODEL.startsWith(Build.MANUFACTURER) ?
            Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL);
}
