package au.com.melmeren.point.net.engine;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import au.com.melmeren.config.data.preference.Preference;
import au.com.melmeren.point.net.engine.b.TlsSocketFactory;
import au.com.melmeren.util.Version;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * <p>Immediately the event thread invokes we will try to connect, if that fails then we must queue it</p>
 */
abstract class ApiRequestThread extends Thread {

    Context context;
    /**
     * Reported as the SDK version in request payloads.
     */
    protected static final Version VERSION = new Version(1, 9, 0);
    private JobScheduler jobScheduler;

    /**
     * <p>constructor with a {@link Context}</p>
     * @param context {@link Context}
     */
    public ApiRequestThread(Context context) {
        this.context = context;
    }

    /**
     * <p>Used internally when scheduling data jobs with the Jobscheduler service</p>
     */
    private void scheduleDataJob(int id) {
        //run the request in a job
        // Schedule the job
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName jobService =  new ComponentName(context, DataJobScheduler.class);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(id, jobService);
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("requestType", id);
        jobBuilder.setExtras(bundle);
        JobInfo job = jobBuilder.build();
        jobScheduler.schedule(job);


        SessionLogger.log( "DS run() Adding Job ID:  "+id, "sdk", context, true, true);
    }


    @Override
    public void run() {
        HttpsURLConnection connection = null;
        // Built once: a request without credentials is null, and its error is already reported.
        RulesRequestHolder requestHolder = buildRequest();

        if (requestHolder != null && !isNetworkAvailable()) {
            // JobScheduler queuing needs API 23 or later, and type 1 requests are never queued.
            // onFailure is reported in either case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestHolder.getType() != 1) {
                scheduleDataJob(requestHolder.getType());
            }
            onFailure("Network is not available");
        } else {

            if (requestHolder != null) {
                // Generate api request
                JsonModelCodec jsonModelCodec = new JsonModelCodec();
                byte[] requestBodyInBytes = null;


                {
                    UserSettings userSettings = UserSettings.getInstance(context);

                    String baseUrl="https://api.example/v1/";
                    if (userSettings.getBaseUrl() != null) {
                        // A stored URL takes the place of the default base URL.
                        baseUrl=userSettings.getBaseUrl();
                    }
                    try {
                        String requestBody = jsonModelCodec.requestToJson(requestHolder.getRequest()).toString();
                        requestBodyInBytes = requestBody.getBytes();

                        String responseText = null;
                        StringBuffer buffer = null;

                        URL url = new URL(baseUrl);
                        connection = (HttpsURLConnection) url.openConnection();

                        connection.setDoOutput(true);
                        // The fixed length must equal the number of bytes written, or the
                        // connection fails.
                        connection.setFixedLengthStreamingMode(requestBodyInBytes.length);

                        connection.setRequestProperty("Content-Type", "application/json");

                        SSLSocketFactory sf = new TlsSocketFactory();
                        connection.setSSLSocketFactory(sf);

                        // Send request
                        OutputStream os = connection.getOutputStream();
                        os.write(requestBodyInBytes);

                        int httpCode = connection.getResponseCode();
                        // Any non-200 status leaves buffer null and is reported as a failure.
                        if (httpCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = connection.getInputStream();
                            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            buffer = new StringBuffer();
                            String tmpBuffer;
                            while ((tmpBuffer = reader.readLine()) != null) {
                                buffer.append(tmpBuffer);
                            }
                            reader.close();
                        }
                        if (buffer != null) {
                            responseText = buffer.toString();
                            JSONObject json;
                            json = new JSONObject(responseText);
                            Preference response = jsonModelCodec.parseResponse(json);
                            onResponse(responseText, response);
                        } else {
                            onFailure("Zero respond from backend");
                        }
                    } catch (SecurityException se) {
                        onFailure("Exception: "+se.getMessage());
                    } catch (Exception e) {
                        onFailure("Exception: "+e.getClass().getSimpleName());
                        Log.e(BlueDotPointService.TAG, "Exception: " + e.getClass().getSimpleName()+(e.getMessage()!=null?e.getMessage():""));
                        e.printStackTrace();
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }
        }

    }

    /**
     * <p>Method which builds the request from according to the type of the thread</p>
     * @return the built request.
     */
    abstract RulesRequestHolder buildRequest();

    /**
     * <p>A method which handles successful responses.</p>
     * @param jsonResponse String containing the string response from the server
     * @param response {@link Preference} parsed preference object
     */
    abstract void onResponse(String jsonResponse, Preference response);

    /**
     * <p>A method which handles unsuccessful responses</p>
     * @param errorMsg String with an error message
     */
    abstract void onFailure(String errorMsg);

    /**
     * <p>Used internally to determine if internet connectivity is available</p>
     * @return true if internet connectivity is available
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Connected means a network link exists; it does not confirm the server can be reached.
        return networkInfo != null && networkInfo.isConnected();
    }
}
