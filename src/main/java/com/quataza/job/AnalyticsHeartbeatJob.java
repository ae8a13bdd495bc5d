/*
 * Runs a periodic analytics heartbeat as a self-rescheduling one-shot job. Each run first queues
 * the next run 30 minutes (1800000 ms) out, then sends the heartbeat, so the chain keeps going
 * even if sending throws.
 */
package com.quataza.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.quataza.analytics.Analytics;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;

public class AnalyticsHeartbeatJob extends Job {
    public static final String ANALYTICS_HEARTBEAT_JOB_TAG = "analytics_heartbeat_job_tag";

    @Override
    protected Result onRunJob(Params params) {
        LogbackLogger.getRootLogger().info("AnalyticsHeartbeatJob - onRunJob");

        scheduleHeartbeat();

        Analytics.getInstance().sendHeartbeat(getContext().getApplicationContext());

        LogbackLogger.getRootLogger().info("AnalyticsHeartbeatJob - onRunJob : done");
        return Result.SUCCESS;
    }

    // schedule next after 30 minutes
    public static int scheduleHeartbeat() {
        return scheduleExactJob(1800000L);
    }

    public static int scheduleExactJob(long intervalInMs) {
        // The literal tag must equal ANALYTICS_HEARTBEAT_JOB_TAG so HeartbeatJobCreator can
        // rebuild this job; setUpdateCurrent(false) leaves any already-queued request with the
        // same tag in place.
        JobRequest request = new JobRequest.Builder("analytics_heartbeat_job_tag")
                .setExact(intervalInMs)
                .setRequirementsEnforced(false)
                .setUpdateCurrent(false)
                .build();

        JobManager.instance().schedule(request);
        LogbackLogger.getRootLogger().info("AnalyticsHeartbeatJob - scheduleExactJob with id : " + request.getJobId());
        return request.getJobId();
    }
}
