/*
 * Periodic job that uploads rolled log archives. Each run first schedules the next run 4 hours
 * (4*60*60*1000 = 14,400,000 ms) ahead, then calls the logger's upload, and reports success.
 * scheduleJob builds an exact request under the tag the creator recognizes and returns its id.
 */
package com.quataza.websecurity.logdogcommon.logging.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;

public class LogReportJob extends Job {

    @Override
    protected Job.Result onRunJob(Job.Params params) {

        LogbackLogger.getRootLogger().info("LogReportJob - onRunJob");

        // Scheduling before the upload keeps the chain alive even if uploadLogs throws.
        scheduleJob(4 * 60 * 60 * 1000);

        LogbackLogger.getInstance().uploadLogs();

        LogbackLogger.getRootLogger().info("LogReportJob - onRunJob : done");
        return Job.Result.SUCCESS;
    }

    public static int scheduleJob(long execTime) {

        JobRequest jobRequest = new JobRequest.Builder("log_report_job_tag")
                .setExact(execTime).setUpdateCurrent(false).setRequirementsEnforced(false).build();
        JobManager.instance().schedule(jobRequest);

        LogbackLogger.getRootLogger().info("LogReportJob - scheduleExactJob with id : " + jobRequest.getJobId());

        return jobRequest.getJobId();
    }
}
