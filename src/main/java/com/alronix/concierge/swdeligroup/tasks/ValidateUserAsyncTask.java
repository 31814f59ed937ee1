/*
 * Looks up a customer on a background thread with a GET to the server base URL from
 * NormAppPreferencesEnum, then acts on the result on the UI thread. doInBackground returns the
 * body text on success, and null on an error status or an exception. On success, onPostExecute
 * marks the user as verified, acknowledges a pending message and saves the body through the
 * application object. Whatever the outcome, it then either stops the splash screen after a delay
 * or opens OrderDetailsActivity when an order is stored.
 */
package com.alronix.concierge.swdeligroup.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.alronix.concierge.swdeligroup.McalisterDeliApplication;
import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum;
import com.alronix.concierge.swdeligroup.activities.OrderDetailsActivity;
import com.alronix.concierge.swdeligroup.activities.SplashScreenActivity;
import com.alronix.concierge.swdeligroup.models.ValidateCustomerRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ValidateUserAsyncTask extends AsyncTask<ValidateCustomerRequest, Void, String> {

    private Context context;
    private static final int STOPSPLASH = 0;
    private static final long SPLASHTIME = 3000;
    private String messageId = null;
    /**
     * Set only on the phone-number lookup path, so the acknowledgement after success is skipped
     * for lookups by id.
     */
    private String phoneNumber = null;

    public ValidateUserAsyncTask(Context ctx, String messageId) {
        this.context = ctx;
        this.messageId = messageId;
    }

    @Override
    protected String doInBackground(ValidateCustomerRequest... params) {

        HttpURLConnection conn = null;
        NormAppPreferencesEnum userPrefs = NormAppPreferencesEnum.getInstance();

        String retStr = null;
        try {

            URL url = null;
            ValidateCustomerRequest user = params[0];

            // A phone number takes precedence, and the customer id is used only when phoneNumber
            // is null.
            if (user.phoneNumber != null) {
                phoneNumber = user.phoneNumber;
                url = new URL(userPrefs.getString(NormAppPreferencesEnum.Key.OIS_URL) + "/api/customers?ph=" + Uri.encode(user.phoneNumber));
            } else
                url = new URL(userPrefs.getString(NormAppPreferencesEnum.Key.OIS_URL) + "/api/customers/" + user.customerId);

            Log.i("ValidateUserAsyncTask", "ValidateCustomerUrl: " + url.toString());

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The request's token is sent as the Authorization header value.
            conn.setRequestProperty("Authorization", user.token);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            int responseCode = conn.getResponseCode();
            System.out.println("Response Code : " + responseCode);

            BufferedReader reader = null;
            // A status of 400 or above is read from the error stream and logged, and the method
            // returns null so that onPostExecute treats it as a failure.
            if (responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

                StringBuffer response = new StringBuffer();
                String inputLine = "";

                while ((inputLine = reader.readLine()) != null)
                    response.append(inputLine);

                // Close connections
                reader.close();
                Log.e("RESPONSE ERROR", response.toString());

                return null;
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuffer response = new StringBuffer();
                String inputLine = "";

                while ((inputLine = reader.readLine()) != null)
                    response.append(inputLine);

                reader.close();
                retStr = response.toString();
                Log.i("INFO", retStr);
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return null;
        } finally {
            // Runs on every exit, including the early returns.
            if (conn != null)
                conn.disconnect();
        }

        return retStr;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String response) {
        String status = "The request was successful!";

        // A null response skips verification and saving but still falls through to the navigation
        // below.
        if (response == null) {
            response = "THERE WAS A VERY BAD ERROR";
            status = response;
        } else {
            // Acknowledge message.
            if (messageId != null && phoneNumber != null)
                new AcknowledgeNotificationAsyncTask(0, messageId).execute(phoneNumber);

            NormAppPreferencesEnum.getInstance(context).put(NormAppPreferencesEnum.Key.HAS_VERIFIED, true);
            // Save shared data
            McalisterDeliApplication app = (McalisterDeliApplication) context.getApplicationContext();
            app.saveApplicationState(response);
        }
        // An order counts as present when the ORDER preference is non-null.
        boolean hasOrder = (NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.ORDER, null)) != null ? true : false;

        // This is an exact class comparison, so a subclass of either activity does not match.
        if (context.getClass() == SplashScreenActivity.class) {
            // Start In App
            Message msg = new Message();
            // The splash handler receives STOPSPLASH after SPLASHTIME, which is 3000 ms.
            msg.what = STOPSPLASH;

            ((SplashScreenActivity) context).splashHandler.sendMessageDelayed(msg, SPLASHTIME);

        } else if (context.getClass() != OrderDetailsActivity.class && hasOrder && McalisterDeliApplication.isActivityVisible()) {
            Intent mainIntent = new Intent(context, OrderDetailsActivity.class);
            // This flag is needed because the activity is started from the application context,
            // which is not an activity.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(mainIntent);
        }

        Log.i("INFO", status);
    }
}
