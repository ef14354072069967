/*
 * Background task that schedules a periodic job running PushyJobService, using the first Context
 * passed to execute.
 */
package com.application.mps.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Schedules the periodic job that starts PushyService again after it has been killed.
 */
public class JobAsyncTask extends AsyncTask<Context, Void, Void> {
    /**
     * Because the id is fixed, scheduling again replaces the existing job instead of adding a
     * second one.
     */
    private final int JOB_ID = 1;
    /**
     * 15 * 60 * 1000 = 900000 ms, which is fifteen minutes, the shortest period JobScheduler
     * accepts.
     */
    private final long PERIOD_MILLIS = 15 * 60 * 1000;

    @Override
    protected Void doInBackground(Context... contexts) {
        Context context = contexts[0];
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, PushyJobService.class))
                .setPeriodic(PERIOD_MILLIS)
                .build();
        jobScheduler.schedule(jobInfo);
        return null;
    }
}
