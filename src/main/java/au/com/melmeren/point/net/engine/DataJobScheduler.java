/*
 * Job service that runs one deferred engine task per job, chosen by the requestType extra. Type 2
 * retries the rules download, 3 sends stored check-ins and 24 sends stored data logs.
 */
package au.com.melmeren.point.net.engine;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class DataJobScheduler extends JobService {

    private int requestType;

    public DataJobScheduler() {
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // A missing extra reads as 0, which falls to the default case and does no work.
        requestType = jobParameters.getExtras().getInt("requestType");


        SessionLogger.log("DJS onStartJob() Job: " + requestType, "sdk", getApplicationContext(), true, true);

        switch (requestType) {

            case 2:
                EvaluationEngine.getInstance(getApplicationContext()).retryRulesDownload();
                break;

            case 3:
                PointServiceController.getInstance(getApplicationContext()).sendStoredCheckins();
                break;

            case 24:
                PointServiceController.getInstance(getApplicationContext()).sendStoredDatalogs();
                break;

            default:
                break;

        }

        // The work above runs synchronously, so the job is finished here without a reschedule.
        // Returning false then tells the system nothing is still running.
        jobFinished(jobParameters,false);

        SessionLogger.log("DJS onStartJob() Finished Job: " + requestType, "sdk", getApplicationContext(), true, true);

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
