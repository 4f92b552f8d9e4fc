package com.moengage.core;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.moe.pushlibrary.MoEHelper;

/**
 * Scheduled Data sync job
 */
@TargetApi(21)
public class ScheduledDataSyncJob extends JobService {

    /**
     * Callback from the OS informing that the defined time duration has elapsed and the job can be started
     *
     * @param params The incoming JobParameters
     * @return Returns true if the job has not yet finished
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        MoEHelper.a(getApplicationContext()).a.b();
        // True keeps the job marked as running after this returns, until jobFinished is called or
        // the system stops it.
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
        // A job the system stops early is dropped rather than rescheduled, since this returns
        // false.
        return false;
    }
}
