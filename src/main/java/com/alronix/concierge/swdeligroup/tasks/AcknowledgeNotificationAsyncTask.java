/*
 * Sends a receipt POST on a background thread to the server base URL read from
 * NormAppPreferencesEnum. The customer identifier comes from the first execute argument. The ack
 * type given to the constructor picks the survey receipt path when it is 1 and the message receipt
 * path for any other value. Failures are only logged, and nothing is returned to the caller.
 */
package com.alronix.concierge.swdeligroup.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum;

import java.net.HttpURLConnection;
import java.net.URL;

public class AcknowledgeNotificationAsyncTask extends AsyncTask<String, Void, Void> {

    private int mAckType = 0;
    private String msgId = null;

    // Tasks
    // 0 - Default - Ack a notification.
    // 1 - Post survey

    public AcknowledgeNotificationAsyncTask (int ackType, String msgId){
        this.mAckType = ackType;
        this.msgId = msgId;
    }

    @Override
    protected Void doInBackground(String... params) {

        NormAppPreferencesEnum userPrefs = NormAppPreferencesEnum.getInstance();
        try {
            String ackId = null;
            URL url = null;

            // When params[0] is null, url stays null and the next line throws; the catch below
            // logs that, and nothing is sent.
            if (params[0] != null) {
                // Percent-encodes the identifier so that characters such as spaces or plus signs
                // stay inside one path segment.
                ackId = Uri.encode(params[0]);

                switch (mAckType) {
                    case 1: // Post Survey.
                        url = new URL(userPrefs.getString(NormAppPreferencesEnum.Key.OIS_URL) + "/api/customers/" + ackId + "/receipts/surveys");
                        break;
                    default: // Ack a message
                        // A null message id is sent as 0 in the path.
                        url = new URL(userPrefs.getString(NormAppPreferencesEnum.Key.OIS_URL) + "/api/customers/" + ackId + "/receipts/" + (msgId == null ? "0" : msgId) +"?dt=2");
                }
            }

            Log.i("AcknowledgeAsyncTask", "ackUrl: " + url.toString());

            // ACK On receipt of message
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // No body is written, so reading the response code is what sends the request; the code
            // is only printed.
            int responseCode = urlConnection.getResponseCode();
            System.out.println("Response Code : " + responseCode);
            urlConnection.disconnect();

        } catch (Exception ex) {
            Log.e("AcknowledgeAsyncTask", "Receipt not sent: " + ex);
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
