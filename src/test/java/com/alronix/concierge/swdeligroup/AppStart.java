package com.alronix.concierge.swdeligroup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alronix.concierge.swdeligroup.models.StoreConstants;
import com.alronix.concierge.swdeligroup.models.ValidateCustomerRequest;
import com.alronix.concierge.swdeligroup.tasks.ValidateUserAsyncTask;
import com.microsoft.windowsazure.messaging.NotificationHub;

import au.com.melmeren.point.net.engine.PointServiceHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.ordering.OrderingServer;

/**
 * The README's start command, not part of the test run (surefire leaves it out): starts the app
 * from its launcher activity under Robolectric, lets it run as a launch does (clock and
 * background work) and saves each screen it shows as target/screens/N-Activity.png, until no new
 * screen opens for 10 s. With -Dcustomer.phone=PHONE it also starts the ordering stand-in (data file
 * -Dordering.data, default OrderingServer.DEFAULT_DATA; or uses the one running at -Dordering.url),
 * points OIS_URL and PromotionalUrl at it and, once the launch has settled, looks that customer up
 * as a push would; a customer with an order then gets the order screen, which starts location
 * monitoring against the SDK backend stand-in (the phone's location is on and granted, and the
 * start plays the system's part in running the SDK's service).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public final PointServiceHarness device = new PointServiceHarness();

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("customer.phone");
        String url = System.getProperty("ordering.url");
        OrderingServer server = null;
        if (phone != null) {
            if (url == null) {
                server = new OrderingServer(0, new File(System.getProperty("ordering.data", OrderingServer.DEFAULT_DATA))).start();
                url = server.url();
            }
            NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.OIS_URL, url);
            StoreConstants.PromotionalUrl = url + "/api/promotions/status/";
        }
        NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.POINT_API_URL, device.url);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            for (int settled = 0; settled < 1000; settled += 50) {
                Thread.sleep(50);   // answers from the network (the promotion, the SDK's rules) land
                device.runServices();
            }
            save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            intent = null;
            for (int waited = 0; intent == null && waited < 10000; waited += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                device.runServices();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null && phone != null && waited >= 9950) {
                    ValidateCustomerRequest customer = new ValidateCustomerRequest();
                    customer.phoneNumber = phone;
                    new ValidateUserAsyncTask(RuntimeEnvironment.getApplication(), null).execute(customer);
                    phone = null;
                    waited = 0;
                }
            }
        }
        System.out.println("monitoring: " + (device.manager.isBlueDotPointServiceRunning()
                ? "running, " + device.manager.getZonesAndFences().size() + " zones" : "not running"));
        System.out.println("push registration: " + NotificationHub.registrations(RuntimeEnvironment.getApplication()));
        if (server != null) {
            server.stop();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
