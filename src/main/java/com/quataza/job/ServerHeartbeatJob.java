/*
 * Runs the server heartbeat as a self-rescheduling one-shot job. Each run queues the next one 3
 * hours (10800000 ms) ahead, then posts a HeartbeatRequest only when the session holds both a user
 * id and a sid. The next run is scheduled before that check, so the chain continues while no
 * session exists and heartbeats begin once setup has stored one.
 */
package com.quataza.job;

import android.text.TextUtils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.quataza.network.request.HeartbeatRequest;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.session.UserSession;

public class ServerHeartbeatJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        LogbackLogger.getRootLogger().info("ServerHeartbeatJob - onRunJob");

        // schedule next after 3 hours
        scheduleExactJob(10800000L);

        // skip the heartbeat when no user id or sid is present
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId()) &&
                !TextUtils.isEmpty(UserSession.getInstance().getSid())) {
            new HeartbeatRequest(getContext().getApplicationContext()).call();
        }

        LogbackLogger.getRootLogger().info("ServerHeartbeatJob - onRunJob : done");
        return Result.SUCCESS;
    }

    public static final String HEARTBEAT_JOB_TAG = "server_heartbeat_tag";

    public static int scheduleExactJob(long intervalInMs) {
        // setExact fires once after intervalInMs, with requirements not enforced; the tag is how
        // HeartbeatJobCreator recreates this class.
        JobRequest request = new JobRequest.Builder(HEARTBEAT_JOB_TAG)
                .setExact(intervalInMs)
                .setRequirementsEnforced(false)
                .setUpdateCurrent(false)
                .build();

        JobManager.instance().schedule(request);
        LogbackLogger.getRootLogger().info("ServerHeartbeatJob - scheduleExactJob with id : " + request.getJobId());
        return request.getJobId();
    }
}
