/*
 * Maps the tag used by LogReportJob to a new job instance; any other tag gets null.
 */
package com.quataza.websecurity.logdogcommon.logging.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class LogReportJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "log_report_job_tag":
                return new LogReportJob();
            default:
                return null;
        }
    }
}
