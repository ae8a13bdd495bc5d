/*
 * Maps a job tag to a new instance of the matching heartbeat job for the job manager; any other
 * tag yields null.
 */
package com.quataza.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class HeartbeatJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case ServerHeartbeatJob.HEARTBEAT_JOB_TAG:
                return new ServerHeartbeatJob();
            case AnalyticsHeartbeatJob.ANALYTICS_HEARTBEAT_JOB_TAG:
                return new AnalyticsHeartbeatJob();
            default:
                return null;
        }
    }
}
