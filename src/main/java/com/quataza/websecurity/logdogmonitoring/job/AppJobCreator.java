package com.quataza.websecurity.logdogmonitoring.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        // Other tags return null, so other creators can handle them.
        switch (tag) {
            case AcquireJob.ACQUIRE_DATA_JOB_TAG:
                return new AcquireJob();
            default:
                return null;
        }
    }
}
