/*
 * Mutable status record for a data acquirer. It holds an error flag, a session-expired flag, a
 * service-disabled flag and the time of the last acquisition. The owner sets the flags after each
 * run, and callers read them through IDaa.IStatus. resetStatus clears every flag and marks the
 * timestamp as unset.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa;

import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;

public class PHADaaStatus implements IDaa.IStatus {

    private boolean mHadErrorsAcquiringData = false;
    private boolean mIsSessionExpired = false;
    /**
     * Epoch milliseconds of the last acquisition: 0 on a new instance, -1 after resetStatus,
     * otherwise the value stored by setLastAcquireTimeToNow.
     */
    private long mLastAqcuireTimeMilli = 0;
    private boolean isServiceDisabled = false;

    @Override
    public boolean hadErrorsAcquiringData() {
        return mHadErrorsAcquiringData;
    }

    @Override
    public boolean isSessionExpired() {
        return mIsSessionExpired;
    }

    public void setHadErrorsAcquiringData(boolean mHadErrorsAcquiringData) {
        this.mHadErrorsAcquiringData = mHadErrorsAcquiringData;
    }

    public void setIsSessionExpired(boolean mIsSessionExpired) {
        this.mIsSessionExpired = mIsSessionExpired;
    }

    @Override
    public void setLastAcquireTimeToNow(){
        mLastAqcuireTimeMilli = System.currentTimeMillis();
    }

    @Override
    public void resetStatus()
    {
        setHadErrorsAcquiringData(false);
        setIsSessionExpired(false);
        // Uses -1 rather than the initial 0, so a reset status can be told apart from a newly
        // created one.
        mLastAqcuireTimeMilli = -1;
        isServiceDisabled = false;
    }

    @Override
    public long getLastAcquireTime() {
        return mLastAqcuireTimeMilli;
    }

    public void setServiceDisabled(boolean serviceDisabled) {
        isServiceDisabled = serviceDisabled;
    }

    public boolean isServiceDisabled() {
        return isServiceDisabled;
    }
}
