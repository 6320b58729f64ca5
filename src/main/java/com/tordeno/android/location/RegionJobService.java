package com.tordeno.android.location;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * From Android 8 on, the periodic check of the club's zones (background services may not run
 * there): every 15 minutes the last known fix is checked against the zones.
 */
public class RegionJobService extends JobService {
    static final int JOB_ID = 4711;
    private static final long PERIOD_MS = 15 * 60 * 1000;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, RegionJobService.class))
                .setPeriodic(PERIOD_MS)
                .setPersisted(true)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LocationManager.getInstance().checkLastKnownLocation(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
