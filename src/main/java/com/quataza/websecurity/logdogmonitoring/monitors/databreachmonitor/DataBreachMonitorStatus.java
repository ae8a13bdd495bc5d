/*
 * Keeps the data breach monitor's on flag, start time, last acquire result and time, and its count
 * of consecutive failures, saved by Gson under the exposed names. Setters change values under the
 * object lock but notify nobody. Callers make their changes and then call commitStatusUpdates,
 * which passes the monitor key and this object to every registered listener.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;

import java.util.ArrayList;

public class DataBreachMonitorStatus implements IDataBreachMonitorStatus {

    /**
     * This list is not exposed, so it is null after Gson loading until a listener method recreates
     * it.
     */
    private ArrayList<IDataBreachMonitorStatusListener> mStatusListeners;

    @Expose
    @SerializedName("monitor_account_id")
    private String mAccountID;
    @Expose
    @SerializedName("start_time")
    private long mStartTimeMilli;
    @Expose
    @SerializedName("is_on")
    private boolean mOn;
    @Expose
    @SerializedName("acquire_status")
    private AcquireDataStatus mAcquireDataStatus;
    @Expose
    @SerializedName("last_acquire_time")
    private long mLastAcquireDataTime;
    @Expose
    @SerializedName("failed_acquire_count")
    private int mFailedAcquireDataCount;

    public DataBreachMonitorStatus(String accountID) {
        super();
        mAccountID = accountID;
        mStatusListeners = new ArrayList<IDataBreachMonitorStatusListener>();

        // Start time defaults to the construction time, -1 for the last acquire time means none
        // yet, and the failure count starts at zero.
        mStartTimeMilli = System.currentTimeMillis();
        mOn = false;
        mAcquireDataStatus = AcquireDataStatus.NO_ERROR;
        mLastAcquireDataTime = -1;
        mFailedAcquireDataCount = 0;
    }

    @Override
    public long getStartTimeMilli() {
        return mStartTimeMilli;
    }

    @Override
    public boolean isOn() {
        return mOn;
    }

    @Override
    public AcquireDataStatus getAcquiringDataStatus() {
        return mAcquireDataStatus;
    }

    @Override
    public long getLastAcquiringDataTime() {
        return mLastAcquireDataTime;
    }

    @Override
    public int getFailedAcquireDataCount() {
        return mFailedAcquireDataCount;
    }

    public synchronized void setStartTimeMilli(long startTimeMilli) {
        mStartTimeMilli = startTimeMilli;
    }

    public synchronized void setOn(boolean on) {
        // Setting the current value again does nothing; when the value does change, a StatusValues
        // copy of the old state is taken before the assignment.
        if (on != mOn) {
            StatusValues statusValues = new StatusValues(this);
            mOn = on;
        }
    }

    public synchronized void setAcquireDataStatus(AcquireDataStatus acquireDataStatus) {
        if (acquireDataStatus != mAcquireDataStatus) {
            StatusValues statusValues = new StatusValues(this);
            mAcquireDataStatus = acquireDataStatus;
        }
    }

    public synchronized void setLastAcquireDataTime(long lastAcquireDataTime) {
        if (mLastAcquireDataTime != lastAcquireDataTime) {
            StatusValues statusValues = new StatusValues(this);
            mLastAcquireDataTime = lastAcquireDataTime;
        }
    }

    /**
     * Stamps the current epoch milliseconds through the synchronized setter.
     */
    public void setmLastAcquireDataTimeToNow() {
        setLastAcquireDataTime(System.currentTimeMillis());
    }

    public synchronized void incrementFailedAcquireDataCount() {
        // The read and the write both happen under this object's lock, so concurrent increments do
        // not lose counts.
        setFailedAcquireDataCount(mFailedAcquireDataCount + 1);
    }

    public synchronized void resetFailedAcquireDataCount() {
        setFailedAcquireDataCount(0);
    }

    /**
     * This setter is private and unsynchronized and is reached only through the two synchronized
     * callers above. Unlike the other setters, it assigns even when the value is unchanged.
     */
    private void setFailedAcquireDataCount(int failedAcquireDataCount) {
        StatusValues statusValues = new StatusValues(this);
        mFailedAcquireDataCount = failedAcquireDataCount;
    }

    public void resetLastAcquireDataTime() {
        setLastAcquireDataTime(-1);
    }

    public synchronized void registerMonitorStatusListener(IDataBreachMonitorStatusListener monitorStatusListener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IDataBreachMonitorStatusListener>();
        }
        // Registering the same listener again, as judged by equals, has no effect.
        if (!mStatusListeners.contains(monitorStatusListener)) {
            mStatusListeners.add(monitorStatusListener);
        }
    }

    public synchronized void unregisterMonitorStatusListener(IDataBreachMonitorStatusListener dataBreachStatusListener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IDataBreachMonitorStatusListener>();
        }
        // Removing a listener that is not registered does nothing.
        mStatusListeners.remove(dataBreachStatusListener);
    }

    public synchronized void clearMonitorStatusListeners() {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IDataBreachMonitorStatusListener>();
        }
        mStatusListeners.clear();
    }

    /**
     * Always called after changes in status values.
     */
    public void commitStatusUpdates() {
        // Listeners always receive null as the previous values from here, so they cannot compare
        // against the earlier state through this argument.
        notifyStatusListeners(null);
    }

    private void notifyStatusListeners(StatusValues prevStatusValues) {
        // Listeners are called on a copy, so a listener may register or unregister during the
        // call; nothing is notified if no listener method ran after Gson loading.
        if (mStatusListeners == null) {
            return;
        }
        ArrayList<IDataBreachMonitorStatusListener> clonedStatusListeners = (ArrayList<IDataBreachMonitorStatusListener>) mStatusListeners.clone();
        // A new MonitorKey is built for each notification from the data breach provider and this
        // status's account ID.
        MonitorKey dataBreachMonitorKey = new MonitorKey(Providers.DATA_BREACHES, mAccountID);

        for (IDataBreachMonitorStatusListener monitorStatusListener : clonedStatusListeners) {
            // A listener that throws stops the remaining notifications, and the exception reaches
            // the caller of commitStatusUpdates.
            monitorStatusListener.statusChanged(dataBreachMonitorKey, this, prevStatusValues);

        }
    }

    /**
     * Holds a copy of the five status values, read through the interface so that any
     * IDataBreachMonitorStatus can be copied; the account ID is not included.
     */
    public static class StatusValues implements IDataBreachStatusValues {

        private long mStartTimeMilli;
        private boolean mOn;
        private AcquireDataStatus mAcquireDataStatus;
        private long mLastAcquireDataTime;
        private int mFailedAcquireDataCount;

        public StatusValues(IDataBreachMonitorStatus dataBreachMonitorStatus) {
            mStartTimeMilli = dataBreachMonitorStatus.getStartTimeMilli();
            mOn = dataBreachMonitorStatus.isOn();
            mAcquireDataStatus = dataBreachMonitorStatus.getAcquiringDataStatus();
            mLastAcquireDataTime = dataBreachMonitorStatus.getLastAcquiringDataTime();
            mFailedAcquireDataCount = dataBreachMonitorStatus.getFailedAcquireDataCount();
        }

        @Override
        public long getStartTimeMilli() {
            return mStartTimeMilli;
        }

        @Override
        public boolean isOn() {
            return mOn;
        }

        @Override
        public AcquireDataStatus getAcquiringDataStatus() {
            return mAcquireDataStatus;
        }

        @Override
        public long getLastAcquiringDataTime() {
            return mLastAcquireDataTime;
        }

        @Override
        public int getFailedAcquireDataCount() {
            return mFailedAcquireDataCount;
        }

    }

}
