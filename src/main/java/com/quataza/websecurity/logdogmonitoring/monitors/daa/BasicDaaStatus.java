/*
 * Holds one DAA's acquire status: an error flag, a session-expired flag, and the time of the last
 * successful acquire in epoch milliseconds.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.daa;

/**
 * internal status class that can be used by the DAAs
 */
public class BasicDaaStatus implements IDaa.IStatus {

    // private status members
    private boolean mHadErrorsAcquiringData;
    private boolean mIsSessionExpired;
    private long mLastAqcuireTimeMilli;

    public BasicDaaStatus() {
        mHadErrorsAcquiringData = false;
        mIsSessionExpired = false;
        // Zero means never acquired, and DataBreachMonitor replaces a zero with the monitor-level
        // last acquire time.
        mLastAqcuireTimeMilli = 0;
    }
    @Override
    public boolean hadErrorsAcquiringData() {
        return mHadErrorsAcquiringData;
    }

    @Override
    public boolean isSessionExpired() {
        return mIsSessionExpired;
    }

    public void setHadErrorsAcquiringData(boolean errors) {
        mHadErrorsAcquiringData = errors;
    }

    public void setIsSessionExpired(boolean expired) {
        mIsSessionExpired = expired;
    }

    @Override
    public void setLastAcquireTimeToNow() {
        mLastAqcuireTimeMilli = System.currentTimeMillis();
    }

    @Override
    public void resetStatus() {
        setHadErrorsAcquiringData(false);
        setIsSessionExpired(false);
        // Reset uses -1, not the constructor's 0, so a caller that treats 0 specially sees a past
        // timestamp instead, and any elapsed-interval check passes.
        mLastAqcuireTimeMilli = -1;
    }

    @Override
    public long getLastAcquireTime() {
        return mLastAqcuireTimeMilli;
    }
}
