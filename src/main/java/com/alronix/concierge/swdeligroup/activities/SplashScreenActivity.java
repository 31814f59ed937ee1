/*
 * Launch screen that shows the app version, opens a Branch deep-link session and, based on the
 * link data, either starts customer validation or moves on after a delay. The link's "phone" is
 * tried first, then its "uid", then the phone in the saved USER_INFO JSON. The two link paths
 * point OIS_URL at the server named by the link's "environment". When nothing is validated, or the
 * session fails, sendStopSplashMessage queues STOPSPLASH. After three seconds the handler opens
 * SelectLocationActivity for onboarded users or OnBoardActivity otherwise, then finishes this
 * screen.
 */
package com.alronix.concierge.swdeligroup.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alronix.concierge.swdeligroup.McalisterDeliApplication;
import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum;
import com.alronix.concierge.swdeligroup.R;
import com.alronix.concierge.swdeligroup.models.NormCustomerResponse;
import com.alronix.concierge.swdeligroup.models.StoreConstants;
import com.alronix.concierge.swdeligroup.models.ValidateCustomerRequest;
import com.alronix.concierge.swdeligroup.tasks.ValidateUserAsyncTask;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity  {

    private final static int STOPSPLASH = 0;
    /**
     * Delay in milliseconds before the splash handler leaves this screen.
     */
    private static final long SPLASHTIME = 3000;
    private NormAppPreferencesEnum mUserPrefs;
    /**
     * Static reference to the latest instance, set in onCreate and handed to ValidateUserAsyncTask
     * from the Branch callback.
     */
    private static Activity mActivity;
    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    public static Boolean promoEnabled;
    public static String promoMessage = "";

    /**
     * Picks the next screen from IS_ONBOARD, which is false when unset, and finishes this activity
     * so back does not return to the splash.
     */
    public Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent startIntent = null;
            switch (msg.what) {
                case STOPSPLASH:
                    if (mUserPrefs.getBoolean(NormAppPreferencesEnum.Key.IS_ONBOARD,false))
                        startIntent= new Intent(SplashScreenActivity.this, SelectLocationActivity.class);
                    else
                        startIntent= new Intent(SplashScreenActivity.this, OnBoardActivity.class);
                    break;
            }

            SplashScreenActivity.this.startActivity(startIntent);
            SplashScreenActivity.this.finish();
            super.handleMessage(msg);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Uses Branch's test instance and ties the session to the data URI of the current intent,
        // which onNewIntent keeps up to date.
        Branch branch = Branch.getTestInstance(getApplicationContext());
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked
                    // before showing up

                    NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.HAS_VERIFIED, true);
                    ValidateCustomerRequest validateCustomer = new ValidateCustomerRequest();
                    try {
                        Log.v(TAG, "referringParams: " + referringParams.toString());
                        // getString throws when "phone" is absent, and a null referringParams
                        // throws too; either case drops into the uid attempt.
                        validateCustomer.phoneNumber = referringParams.getString("phone");
                        String environment = referringParams.getString("environment");
                        // resetting oisurl
                        setOisUrl(environment);
                        new ValidateUserAsyncTask(mActivity, null).execute(validateCustomer);
                    } catch(Exception ex) {
                        Log.e(TAG, ex.getMessage());
                        try {
                            // A missing "uid" or a non-numeric one makes this throw as well, which
                            // leads to the stored-user fallback.
                            String uid = referringParams.getString("uid");
                            if (uid != null) {
                                validateCustomer.customerId = Long.valueOf(uid);
                                String environment = referringParams.getString("environment");
                                setOisUrl(environment);
                                new ValidateUserAsyncTask(mActivity, null).execute(validateCustomer);
                            }
                        } catch (Exception eex) {
                            Log.e(TAG, eex.getMessage());
                            // if no phone or uid and no userinfo skip back to locations
                            String userJson = mUserPrefs.getString(NormAppPreferencesEnum.Key.USER_INFO, null);
                            if (userJson != null) {
                                Gson gson = new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.S+00:00")
                                        .create();
                                NormCustomerResponse userInfo = gson.fromJson(userJson, NormCustomerResponse.class);
                                validateCustomer.phoneNumber = userInfo.phoneNumber;
                                if (userInfo.phoneNumber != null) {
                                    if (NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.OIS_URL, null) == null) {
                                        setOisUrl("");
                                    }
                                    new ValidateUserAsyncTask(mActivity, null).execute(validateCustomer);
                                } else {
                                    // No phone to validate, so the screen moves on after the
                                    // splash delay.
                                    sendStopSplashMessage();
                                }
                            } else {
                                sendStopSplashMessage();
                            }
                        }
                    }
                } else {
                    // Session failed: log it and move on after the delay.
                    Log.e(TAG, error.getMessage());
                    sendStopSplashMessage();
                }
            }
        }, this.getIntent().getData(), this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mUserPrefs = NormAppPreferencesEnum.getInstance(this);
        setContentView(R.layout.activity_splash_screen);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Version label in the form "v" + versionName + " build " + versionCode.
        String version = "v" + pInfo.versionName + " build " + pInfo.versionCode;
        TextView versionText = (TextView) findViewById(R.id.versionTextView);
        versionText.setText(version);

    }

    @Override
    protected void onResume() {
        super.onResume();
        McalisterDeliApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        McalisterDeliApplication.activityPaused();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keeps getIntent current, so the next onStart opens the Branch session with the new
        // link's data.
        this.setIntent(intent);
    }


    /**
     * Looks up the server URL for an environment name in StoreConstants.Environments() and stores
     * it as OIS_URL; when there is no match, a fixed default URL is stored.
     */
    private void setOisUrl(String type) {
        String url = StoreConstants.Environments().get(type);
        if( url != null) {
            NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.OIS_URL, url);
        } else {
            // we couldn't parse the environment value, default to prod and continue
            NormAppPreferencesEnum.getInstance().put(NormAppPreferencesEnum.Key.OIS_URL, "https://ordering-service.example");
        }
    }

    /**
     * Each call queues its own new STOPSPLASH message, delivered SPLASHTIME (3000 ms) later.
     */
    private void sendStopSplashMessage() {
        Message msg = new Message();
        msg.what = STOPSPLASH;
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
    }



}
