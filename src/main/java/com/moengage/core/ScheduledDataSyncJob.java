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
     * @return Returns false as the job has finished
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        MoEHelper.a(getApplicationContext()).a.b();
        // False marks the job as finished once this returns, so the system releases it.
        return false;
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
