package com.moengage.addon.messaging;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.moe.pushlibrary.MoEHelper;

/**
 * Job to sync app data
 */
@TargetApi(21)
public class MoEMessageSyncJob extends JobService {

    /**
     * Job to start the data sync
     *
     * @param params The incoming JobParameters
     * @return Returns true if the job has not yet finished otherwise false
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        a_2.a().a(getApplicationContext());
        MoEHelper.a(getApplicationContext()).a.b();
        jobFinished(params, false);
        // Returning true tells the system the work continues after this method returns. The job
        // stays active until jobFinished is called or the system stops it.
        return true;
    }

    /**
     * Return a boolean value indicating if the job should be rescheduled or not
     *
     * @param params The JobParameters for the scheduled Job
     * @return false everytime
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job the system stops before it finishes is not rescheduled.
        return false;
    }

}
