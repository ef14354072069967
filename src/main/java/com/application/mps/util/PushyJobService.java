/*
 * Job body that only starts PushyService. onStartJob returns false because that call finishes at
 * once, and onStopJob returns false because nothing is left to reschedule.
 */
package com.application.mps.util;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The job JobAsyncTask schedules: it starts PushyService again, so push keeps coming.
 */
public class PushyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, PushyService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
