package com.alronix.concierge.swdeligroup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alronix.concierge.swdeligroup.models.StoreConstants;
import com.alronix.concierge.swdeligroup.models.ValidateCustomerRequest;
import com.alronix.concierge.swdeligroup.tasks.ValidateUserAsyncTask;
import com.microsoft.windowsazure.messaging.NotificationHub;

import au.com.melmeren.point.net.engine.PointServiceHarness;

import io.branch.referral.Branch;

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

import standin.links.LinkServiceStandIn;
import standin.ordering.OrderingServer;

/**
 * The README's start command, not part of the test run (surefire leaves it out): starts the app
 * from its launcher activity under Robolectric, with the link-service stand-in behind the deep-link
 * library (data file -Dlinks.data, default LinkServiceStandIn.DEFAULT_DATA), lets it run as a launch
 * does (clock and background work) and saves each screen it shows as target/screens/N-Activity.png,
 * until no new screen opens for 10 s. With -Dcustomer.phone=PHONE or -Dlink=ID it also starts the
 * ordering stand-in (data file -Dordering.data, default OrderingServer.DEFAULT_DATA; or uses the one
 * running at -Dordering.url) and points OIS_URL, PromotionalUrl and every environment of
 * StoreConstants.Environments() at it. -Dlink=ID opens the app with that link instead of the
 * launcher. With a phone, once the launch has settled, it looks that customer up as a push would; a
 * customer with an order then gets the order screen, which starts location monitoring against the
 * SDK backend stand-in (the phone's location is on and granted, and the start plays the system's
 * part in running the SDK's service).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Supplies the SDK backend URL, its services and their state for the launch.
     */
    @Rule
    public final PointServiceHarness device = new PointServiceHarness();

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("customer.phone");
        String link = System.getProperty("link");
        String url = System.getProperty("ordering.url");
        OrderingServer server = null;
        if (phone != null || link != null) {
            // When -Dordering.url is given, no server is started. server then stays null, so
            // nothing is stopped at the end.
            if (url == null) {
                server = new OrderingServer(0, new File(System.getProperty("ordering.data", OrderingServer.DEFAULT_DATA))).start();
                url = server.url();
            }
            NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.OIS_URL, url);
            StoreConstants.PromotionalUrl = url + "/api/promotions/status/";
            // url is reassigned above, so the lambda needs a final copy.
            final String ordering = url;
            // Every environment now points at the same server, whatever its name.
            StoreConstants.Environments().replaceAll((name, host) -> ordering);
        }
        NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.POINT_API_URL, device.url);
        Application app = RuntimeEnvironment.getApplication();
        // Set before the first activity is built, so its session goes to LinkServiceStandIn.
        Branch.getTestInstance(app).setBranchRemoteInterface(
                new LinkServiceStandIn(new File(System.getProperty("links.data", LinkServiceStandIn.DEFAULT_DATA))));
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and then no
        // screen is shown.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            // opened by the tapped link, as the manifest's link filter resolves it
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("swdeligroup://open?link_click_id=" + link));
            // An explicit class is needed because the loop reads getComponent() to choose the
            // activity type.
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each screen's started intent becomes the next screen. The loop ends when a screen starts
        // nothing within 10 s.
        for (int screen = 1; intent != null; screen++) {
            // asSubclass throws if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Twenty 50 ms sleeps make 1 s of real time for background answers. The looper clock
            // does not move here, so the screen is saved as it stands after that time.
            for (int settled = 0; settled < 1000; settled += 50) {
                Thread.sleep(50);   // answers from the network (the promotion, the SDK's rules) land
                device.runServices();
            }
            save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            intent = null;
            // Waits up to 10000 ms in 50 ms steps, moving the looper clock by the same amount each
            // time.
            for (int waited = 0; intent == null && waited < 10000; waited += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                device.runServices();
                intent = shadowOf(activity).getNextStartedActivity();
                // At 9950, the last step before giving up, the phone lookup starts once. Nulling
                // phone stops it from starting again, and resetting waited gives another 10 s for
                // the screen the lookup opens.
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
        System.out.println("customer: " + NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.USER_INFO, null));
        System.out.println("push registration: " + NotificationHub.registrations(app));
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Draws the laid-out decor view into a bitmap. Bitmap.createBitmap throws if the view has zero
     * width or height.
     */
    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
