/*
 * Runs the store lookup off the main thread: doInBackground builds the URL from the OIS_URL
 * setting and the request's ll value, reads the JSON reply and returns the locations array text,
 * or null on any failure. onPostExecute then runs on the main thread and broadcasts NEW_LOCATIONS
 * through the stored context.
 */
package com.alronix.concierge.swdeligroup.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum;
import com.alronix.concierge.swdeligroup.activities.SelectLocationActivity;
import com.alronix.concierge.swdeligroup.models.GetLocationsRequest;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the stores near a point from the ordering server and broadcasts them as NEW_LOCATIONS,
 * a JSON array of NormLocation in the "locations" extra; on failure the extra is left out, so the
 * built-in stores are shown.
 */
public class GetLocationsAsyncTask extends AsyncTask<GetLocationsRequest, Void, String> {

    private Context context;

    public GetLocationsAsyncTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected String doInBackground(GetLocationsRequest... params) {
        HttpURLConnection conn = null;
        try {
            // Only the first request is used, and its ll value is appended to the query as given.
            URL url = new URL(NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.OIS_URL) + "/api/locations?ll=" + params[0].ll);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            // Codes of 400 and above return here, before getInputStream, which throws for error
            // responses.
            if (conn.getResponseCode() >= 400) {
                Log.e("GetLocationsAsyncTask", "Response code " + conn.getResponseCode());
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String inputLine;
            // readLine drops the line breaks; JSON allows no raw newline inside strings, so
            // joining the lines keeps the same value.
            while ((inputLine = reader.readLine()) != null)
                response.append(inputLine);
            reader.close();
            String body = response.toString().trim();
            // the GetLocationsResponse wrapper is unwrapped to its array
            return body.startsWith("{") ? new JSONObject(body).getJSONArray("locations").toString() : body;
        } catch (Exception e) {
            Log.e("GetLocationsAsyncTask", "Locations not loaded: " + e.getMessage());
            return null;
        } finally {
            // Runs on the early error-code return as well as on success and exceptions.
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String locations) {
        Intent intent = new Intent(SelectLocationActivity.NEW_LOCATIONS);
        // The extra is left out on failure, so receivers tell failure by its absence rather than
        // by a value.
        if (locations != null) {
            intent.putExtra("locations", locations);
        }
        context.sendBroadcast(intent);
    }
}
