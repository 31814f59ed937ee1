/*
 * Order status screen that ignores back. It binds the application's stored order into the layout,
 * fetches a promotion with Volley and reveals the promo views when it is enabled, and while
 * resumed it listens for close and update broadcasts. onResume shows the order, requests the promo
 * until one is known enabled, sets visibleInstance and registers the receiver; onPause reverses
 * the last three. A close broadcast clears the verified flag, stops monitoring and returns to
 * location selection, while an update reloads the order. onStop also clears the verified flag, and
 * onDestroy stops the request queue.
 */
package com.alronix.concierge.swdeligroup.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.percent.PercentFrameLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alronix.concierge.swdeligroup.McalisterDeliApplication;
import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum;
import com.alronix.concierge.swdeligroup.OrderHandlers;
import com.alronix.concierge.swdeligroup.R;
import com.alronix.concierge.swdeligroup.databinding.ActivityOrderDetailsBinding;
import com.alronix.concierge.swdeligroup.models.NormOrder;
import com.alronix.concierge.swdeligroup.models.StoreConstants;
import com.alronix.concierge.swdeligroup.models.StoreLocation;
import com.alronix.concierge.swdeligroup.viewmodels.OrderViewModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

    //Constants
    public static final String ACTION_CLOSE = "com.alronix.concierge.ACTION_CLOSE";
    /**
     * ACTION_CLOSE is the same string McalisterHandler broadcasts when a status has no order.
     */
    public static final String ACTION_UPDATE = "com.alronix.concierge.ACTION_UPDATE";

    public static final String ORDER_DETAILS = "ORDER_DETAILS";

    //UI Controls
    TextView orderDescription;
    private TextView orderId;
    private TextView orderText;
    private PercentFrameLayout menuImageContainer;
    private ImageView promoImage;
    private TextView promoText;
    private PercentFrameLayout promoImageContainer;
    RelativeLayout rootLayout;

    //Local variables
    private OrderDetailsReceiver mOrderDetailsReceiver;
    /**
     * Recomputed by every loadOrder: true for the first order shown or for a new session.
     */
    private boolean isFirstLoad = false;
    private boolean checkedOffer = false;
    /**
     * 0 means no order has been shown yet; it is set to the session id on a first load.
     */
    private long oldOrderId = 0;
    /**
     * Set from the promo response; once it and checkedOffer are both true, onResume skips the
     * request.
     */
    private Boolean promoEnabled = false;
    Button infoButton;

    //Fetching Promo content

    Cache cache = new Cache() {
        // This cache always misses and stores nothing, so every promo request goes to the network.
        @Override
        public Entry get(String key) {
            return null;
        }

        @Override
        public void put(String key, Entry entry) {

        }

        @Override
        public void initialize() {

        }

        @Override
        public void invalidate(String key, boolean fullExpire) {

        }

        @Override
        public void remove(String key) {

        }

        @Override
        public void clear() {
        }
    };

    Network network = new BasicNetwork(new HurlStack());
    /**
     * Built with the activity; onResume starts it and onDestroy stops it.
     */
    RequestQueue requestQueue = new RequestQueue(cache,network);
    String url = StoreConstants.PromotionalUrl + StoreConstants.PromotionalId;
    /**
     * A single request object, re-added on each onResume that still needs the promo.
     */
    JsonObjectRequest jsObjRequest = new JsonObjectRequest
            (Request.Method.GET, url , (JSONObject) null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Response: ", "" + response.toString());
                    try {
                        // getBoolean and getString throw JSONException on a missing or mistyped
                        // key; then nothing below runs, loadOrder included, and checkedOffer stays
                        // false.
                        promoEnabled = response.getBoolean("isEnabled");
                        promoMessage = response.getString("message");
                        Log.d("Enabled?" + String.valueOf(promoEnabled), " Message" + promoMessage);
                        setOfferMessage(promoMessage);
                        setOffer(promoEnabled);
                        checkedOffer = true;
                        if(promoEnabled){
                            changeView();
                        }
                        //Rendering order because promo loads after the orderview
                        loadOrder();
                    }catch (JSONException ex){
                        Log.e("JSON types changed","The error is : " + ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; checkedOffer stays false, so the next onResume asks
                    // again.
                    Log.e("Error from Promo",""+ error.toString());
                }
            });
    private RelativeLayout promoRelContainer;
    private String promoMessage;
    /**
     * The resumed instance, or null after onPause.
     */
    public static OrderDetailsActivity visibleInstance;
    /**
     * Plays the default notification sound and shows a long toast, both on the UI thread, so it
     * can be called from any thread; a sound failure is printed and the toast still shows.
     */
    public void ToastNotify(final String notificationMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                Toast.makeText(OrderDetailsActivity.this,notificationMessage,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the promo until one has been checked and found enabled; afterwards the cached
        // enabled state is reused. The order shows at once, whatever the promo's answer.
        if(!checkedOffer | !promoEnabled){
            loadOrder();
            requestQueue.add(jsObjRequest);
            requestQueue.start();
        }
        else {
            promoEnabled = true;
            changeView();
            loadOrder();
            Log.d("Enabled  and checked","" + checkedOffer);
        }
        visibleInstance = this;
        McalisterDeliApplication.activityResumed();
        // onPause nulls the field, so each resume registers exactly one receiver.
        if (mOrderDetailsReceiver == null) {
            // Close and update both reach the receiver.
            IntentFilter filter = new IntentFilter(ACTION_CLOSE);
            filter.addAction(ACTION_UPDATE);
            // Intents with no categories still match a filter that lists one, so the plain
            // broadcasts from McalisterHandler arrive.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mOrderDetailsReceiver = new OrderDetailsReceiver();
            registerReceiver(mOrderDetailsReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Remove verified status
        NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.HAS_VERIFIED, false);
    }



    @Override
    protected void onPause() {
        super.onPause();
        McalisterDeliApplication.activityPaused();
        visibleInstance = null;
        // Only a registered receiver is unregistered, and the field is cleared so it is never
        // unregistered twice.
        synchronized (this) {
            if (mOrderDetailsReceiver != null) {
                unregisterReceiver(mOrderDetailsReceiver);
                mOrderDetailsReceiver = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The promo queue's dispatcher threads end with the screen.
        requestQueue.stop();
    }

    @Override
    public void onBackPressed() {
        //NO BACKING OUT OF ORDER
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);


        //UI Componets
        orderDescription = (TextView)findViewById(R.id.fullOrderText);
        orderId = (TextView) findViewById(R.id.orderNumber);
        promoRelContainer = (RelativeLayout) findViewById(R.id.promoImageRelContainer);
        promoImageContainer = (PercentFrameLayout) findViewById(R.id.promoImageContainer);
        rootLayout = (RelativeLayout)findViewById(R.id.orderDetailsRootLayout);
        menuImageContainer = (PercentFrameLayout) findViewById(R.id.menuImageView_Container);
        promoImage = (ImageView) findViewById(R.id.promoImage);
        promoText = (TextView) findViewById(R.id.promoText);
        infoButton = (Button)findViewById(R.id.orderInfoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderDetailsActivity.this, FullOrderDetailsActivity.class));
            }
        });
        // Location monitoring starts at creation only when an order is stored in preferences.
        if(NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.ORDER,null) != null)
            startMonitoring();
     }

    /**
     * Parses the stored order, adjusts its labels for display and rebinds the whole layout to a
     * new view model; with no order the activity finishes, since Gson returns null for a null
     * string.
     */
    private void loadOrder(){
        String orderString = ((McalisterDeliApplication)getApplication()).getOrder();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").create();
        NormOrder order = gson.fromJson(orderString, NormOrder.class);


        if (order != null) {
            NormOrder oldOrder = ((McalisterDeliApplication)getApplicationContext()).getNormOrder();
            // Short-circuit: while oldOrderId is 0 the order from getNormOrder is not read.
            // Example: with oldOrderId 0 this is a first load; later, an order whose sessionId
            // equals the stored one's is not a first load, and the order number text is left to
            // the binding.
            isFirstLoad = oldOrderId == 0 || oldOrder.sessionId != order.sessionId;
            String lastLocation = NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.LAST_LOCATION_ID);
            StoreLocation loc = StoreConstants.Locations().get(lastLocation);

            // The fields are rewritten before binding: due "$5.00" becomes "Due: $5.00", and a
            // null label with total "$12.50" becomes "Your Favorite Lunch Total: $12.50".
            order.due = "Due: " + (order.due == null ? "$0.00" : order.due);
            order.orderLabel = (order.orderLabel == null ? "Your Favorite Lunch" : order.orderLabel) + " Total: " + (order.total == null ? "$0.00" : order.total);
            OrderViewModel vm = new OrderViewModel(order, loc);
            // The layout is re-inflated with binding on every load, replacing the views found in
            // onCreate, so the order number label is taken from the displayed layout.
            ActivityOrderDetailsBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_order_details);
            orderId = binding.orderNumber;
            binding.setViewModel(vm);
            binding.setOrderHandlers(new OrderHandlers());

            // Only a first load writes the combined label into the order number view and records
            // the session id.
            if (isFirstLoad) {
                oldOrderId = order.sessionId;
                orderId.setText(order.orderLabel);
            }
        } else {
            finish();
        }
    }
    /**
     * With location off, only the settings dialog appears; monitoring is not started here even if
     * the user then enables it.
     */
    private void startMonitoring() {
        if (!McalisterDeliApplication.isLocationEnabled(OrderDetailsActivity.this)) {
            showLocationSettingsDialog();
        } else {
            ((McalisterDeliApplication)getApplication()).startMonitoring();
        }
    }
    /**
     * The positive button opens the system location settings; the negative one only dismisses.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
        dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }


    private void setOfferMessage(String message){
        promoMessage = message;
    }
    private  void setOffer(Boolean offer){
        promoEnabled = offer;
    }
    public Boolean getOffer(){
        return promoEnabled;
    }

    /**
     * Posts to the main looper, so the changes happen after the current message. Views are looked
     * up by id rather than taken from fields, because loadOrder re-inflates the layout. Where
     * loadOrder is called right after this, as in onResponse and onResume, the runnable acts on
     * the newly bound views.
     */
    public void changeView() {
            //Needs to be on the main thread for it not to crash
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable mainRunnable = new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.promoImageRelContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.promoImageContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.promoImage).setVisibility(View.VISIBLE);
                    findViewById(R.id.orderNumber).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.promoText)).setText(promoMessage);
                    // Minimum heights are in pixels.
                    findViewById(R.id.menuImageView_Container).setMinimumHeight(60);
                    findViewById(R.id.menuImageView).setMinimumHeight(60);

                }
            };
            mainHandler.post(mainRunnable);
        }
    /**
     * Handles the close and update actions registered in onResume.
     */
    class OrderDetailsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CLOSE)) {
                // Clears verification and stops monitoring before opening location selection with
                // CLEAR_TOP.
                NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.HAS_VERIFIED, false);
                ((McalisterDeliApplication)getApplication()).stopMonitoring();

                Intent nIntent = new Intent(getApplicationContext(), SelectLocationActivity.class);
                nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nIntent);
            } if (intent.getAction().equals(ACTION_UPDATE)) {
                // An update reloads and rebinds the order from the application.
                loadOrder();
            }
        }
    }


}
