/*
 * Writes diagnostic messages to logcat, optionally to a registered Listener, and optionally as a
 * CSV line appended to a per-device file in a bluelogs folder on external storage. log stamps the
 * current time and hands off to writeLog, which does nothing unless the engine class can be loaded
 * and the test class cannot. writeLog is synchronized, so lines from different threads are
 * appended one at a time.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class SessionLogger
{
    /**
     * Optional receiver of each message logged with notifyListener set; it stays null unless
     * assigned.
     */
    private static Listener sessionWriter = null;

    private static String formatTime(long time)
    {
        // Month/day then 24-hour time, formatted in English.
        return new SimpleDateFormat("MM/dd HH:mm:ss", Locale.ENGLISH).format(new Date(time)).toString().trim();
    }

    /**
     * Name is prefix, model without spaces and the telephony device ID, e.g. prefix "sdk" and
     * model "AB 12" give sdk_AB12_ plus the ID plus .csv; a failure reading the ID keeps "noIMEI",
     * and a null prefix becomes "log".
     */
    private static String buildFileName(String filePrefix, Context context)
    {
        String model = Build.MODEL.replace(" ", "");
        String imei = "noIMEI";
        if(context != null)
        {
            try
            {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = (tm != null ? tm.getDeviceId() : "noIMEI");
            }
            catch (Exception ex)
            {
                Log.e("SessionLogger", "getFileName(): " + ex.getMessage());
            }
        }
        filePrefix = (filePrefix == null ? "log" : filePrefix);
        return filePrefix + "_" + model + "_" + imei + ".csv";
    }

    public static synchronized void writeLog(String text, long timeStamp, String logType, Context context, boolean notifyListener, boolean toFile)
    {
        if(!isEngineAvailable() || isTestBuild())
        {
            // Only log when the engine class is present and this is not a test build
            return;
        }

        Log.d("SessionLogger", "> " + text);
        if(notifyListener && sessionWriter != null)
        {
            sessionWriter.onMessage(text);
        }

        if(toFile)
        {
            String logTime = formatTime(timeStamp);
            // A newline is added only if missing, so each call appends one row: formatted time,
            // raw milliseconds, message.
            text = text + (!text.endsWith("\n") ? "\n" : "");
            String data = logTime + "," + timeStamp + "," + text;

            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getPath() + "/bluelogs");

            // mkdir creates just the last folder, so the external storage root must already exist.
            if(!dir.exists()) dir.mkdir();

            String fileName = buildFileName(logType, context);
            File logFile = new File(dir, fileName);
            FileOutputStream buf = null;
            OutputStreamWriter osw = null;
            try
            {
                if(!logFile.exists())
                {
                    logFile.createNewFile();
                }

                // Append mode keeps earlier rows.
                buf = new FileOutputStream(logFile, true);
                osw = new OutputStreamWriter(buf);
                osw.append(data);

                osw.close();
                buf.close();
            }
            catch (Exception ex)
            {
                // Write failures are only logged; the caller never sees them.
                Log.e("SessionLogger", "logData(): " + ex);
            }
            finally
            {
                // The file is closed also when a write or flush failed
                try
                {
                    if(buf != null) buf.close();
                }
                catch (Exception ex)
                {
                    Log.e("SessionLogger", "logData(): " + ex);
                }
            }
        }
    }

    public static void log(String text, String logType, Context context, boolean notifyListener, boolean toFile)
    {
        writeLog(text, System.currentTimeMillis(), logType, context, notifyListener, toFile);
    }

    static boolean isEngineAvailable()
    {
        try
        {
            // True whenever EvaluationEngine can be loaded by name.
            Class.forName("au.com.melmeren" + ".point.net.engine" + ".EvaluationEngine");
            return true;
        }
        catch (ClassNotFoundException ex)
        {
            return false;
        }
    }

    private static boolean isTestBuild()
    {
        try
        {
            // True only when that test class can be loaded, which switches all logging off.
            Class.forName("au.com.melmeren.point.net.engine.EvaluationEngineCheckInFencesTest");
            return true;
        }
        catch (ClassNotFoundException ex)
        {
            return false;
        }
    }
}
