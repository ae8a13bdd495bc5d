package com.quataza.websecurity.logdogmonitoring.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;

/**
 * Runs the acquisition of all active monitors, every 10 minutes (the device DAAs' interval).
 */
public class AcquireJob extends Job {

    public static final String ACQUIRE_DATA_JOB_TAG = "acquire_data_job_tag";

    /**
     * The next run is booked first, so a failing acquisition does not break the chain.
     */
    @Override
    protected Result onRunJob(Params params) {
        LogbackLogger.getRootLogger().info("AcquireJob - onRunJob");

        scheduleExact(10 * 60 * 1000L);

        MonitoringManager.getInstance().acquireMonitorsData();

        LogbackLogger.getRootLogger().info("AcquireJob - onRunJob : done");
        return Result.SUCCESS;
    }

    public static int scheduleExact(long delayMs) {
        JobRequest request = new JobRequest.Builder(ACQUIRE_DATA_JOB_TAG)
                .setExact(delayMs).setUpdateCurrent(false).setRequirementsEnforced(false).build();
        JobManager.instance().schedule(request);

        LogbackLogger.getRootLogger().info("AcquireJob - scheduleExact with id : " + request.getJobId());
        return request.getJobId();
    }
}
