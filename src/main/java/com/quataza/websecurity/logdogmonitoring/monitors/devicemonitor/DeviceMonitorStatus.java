/*
 * Holds the saved state of one device monitor: whether it is on, its start time, the outcome and
 * time of the last acquire, and the run of failures, plus the in-memory listeners told of changes.
 * The @Expose fields are what Gson writes when DeviceMonitor saves itself; the listener list is
 * not among them. The setters only change fields and notify nobody, so listeners hear of changes
 * only when commitStatusUpdates runs; callers make a batch of setter calls and then commit once,
 * as DeviceMonitor.execute does.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;

import java.util.ArrayList;

public class DeviceMonitorStatus implements IDeviceMonitorStatus {

    /**
     * Snapshot of the five status values, copied at construction and with no setters, so later
     * changes to the live status do not alter it; its type matches the valuesChanged parameter
     * that listeners receive.
     */
    public static class StatusValues implements IDeviceMonitorStatusValues {
        private long mStartTimeMilli;
        private boolean mOn;
        private AcquireDataStatus mAcquireDataStatus;
        private long mLastAcquireDataTime;
        private int mFailedAcquireDataCount;

        public StatusValues(IDeviceMonitorStatus status) {
            mStartTimeMilli = status.getStartTimeMilli();
            mOn = status.isOn();
            mAcquireDataStatus = status.getAcquiringDataStatus();
            mLastAcquireDataTime = status.getLastAcquiringDataTime();
            mFailedAcquireDataCount = status.getFailedAcquireDataCount();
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

    @Expose
    @SerializedName("start_time")
    private long mStartTimeMilli; // Time in which the monitor was made active (by the call to <code>startMonitor()</code>)

    /**
     * True while the monitor is active: startMonitor and authorizationValid set it, while
     * stopMonitor, resetMonitor and authorizationEnded clear it.
     */
    @Expose
    @SerializedName("is_on")
    private boolean mOn;

    @Expose
    @SerializedName("acquire_status")
    private AcquireDataStatus mAcquireDataStatus; // Status of the last (or current) execution of the <code>acquireData()</code> method

    @Expose
    @SerializedName("last_acquire_time")
    private long mLastAcquireDataTime; // Time in which the <code>acquireData()</code> method last succeeded, or -1

    @Expose
    @SerializedName("failed_acquire_count")
    private int mFailedAcquireDataCount; // Number of times in a row <code>acquireData()</code> was executed without success

    @Expose
    @SerializedName("monitor_name")
    private String mMonitorName; // Name of the monitor this status belongs to. Must match a DeviceMonitor by {@link DeviceMonitor#getName()}

    @Expose  // Account ID of the monitor containing this status. Must match a DeviceMonitor by {@link DeviceMonitor#getAccountID()}
    @SerializedName("monitor_account_id")
    private String mAccountID;

    /** The listeners of the status */
    private ArrayList<IDeviceMonitorStatusListener> mStatusListeners; // List of listener objects interested in changes to this status

    /**
     * A fresh status is off, starts now, reports NO_ERROR, has no successful acquire yet (-1) and
     * no failures.
     */
    public DeviceMonitorStatus(String monitorName, String accountID) {
        mMonitorName = monitorName;
        mAccountID = accountID;
        mStatusListeners = new ArrayList<IDeviceMonitorStatusListener>();
        mStartTimeMilli = System.currentTimeMillis();
        mOn = false;
        mAcquireDataStatus = AcquireDataStatus.NO_ERROR;
        // DeviceMonitor.execute tests last acquire time plus a DAA's interval against the clock;
        // with -1 and an interval of 3600000 the sum is 3599999 ms, far below the current time, so
        // every DAA counts as due.
        mLastAcquireDataTime = -1L;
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
        this.mStartTimeMilli = startTimeMilli;
    }

    public synchronized void setOn(boolean on) {
        if (on != mOn) {
            StatusValues oldValues = new StatusValues(this);
            this.mOn = on;
        }
    }

    public synchronized void setAcquireDataStatus(AcquireDataStatus status) {
        if (status != mAcquireDataStatus) {
            StatusValues oldValues = new StatusValues(this);
            mAcquireDataStatus = status;
        }
    }

    public synchronized void setLastAcquireDataTime(long time) {
        if (mLastAcquireDataTime != time) {
            StatusValues oldValues = new StatusValues(this);
            mLastAcquireDataTime = time;
        }
    }

    /**
     * Not synchronized itself; the write happens inside the synchronized setter, replacing -1 or
     * an older time with the current clock time.
     */
    public void setmLastAcquireDataTimeToNow() {
        setLastAcquireDataTime(System.currentTimeMillis());
    }

    /**
     * Reads and writes under this object's lock, so two concurrent calls on a count of 2 leave 4,
     * not 3.
     */
    public synchronized void incrementFailedAcquireDataCount() {
        setFailedAcquireDataCount(mFailedAcquireDataCount + 1);
    }

    /**
     * DeviceMonitor calls this on a successful execute and in startMonitor, so the count holds
     * failures since the last success or start.
     */
    public synchronized void resetFailedAcquireDataCount() {
        setFailedAcquireDataCount(0);
    }

    /**
     * Unlike the other setters there is no equality check, so resetting a count that is already 0
     * still assigns it.
     */
    private void setFailedAcquireDataCount(int count) {
        StatusValues oldValues = new StatusValues(this);
        mFailedAcquireDataCount = count;
    }


    /**
     * Restores the sentinel that getLastAcquiringDataTime reports when there has been no success.
     */
    public void resetLastAcquireDataTime() {
        setLastAcquireDataTime(-1);
    }


    public synchronized void registerMonitorStatusListener(IDeviceMonitorStatusListener listener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IDeviceMonitorStatusListener>();
        }
        if (!mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }


    public synchronized void unregisterMonitorStatusListener(IDeviceMonitorStatusListener listener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IDeviceMonitorStatusListener>();
        }
        // Removing a listener that was never registered changes nothing.
        mStatusListeners.remove(listener);
    }


    public synchronized void clearMonitorStatusListeners() {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IDeviceMonitorStatusListener>();
        }
        mStatusListeners.clear();
    }


    /**
     * Should be called when the status is no longer changing, and want to make all listeners aware of this.
     */
    public void commitStatusUpdates() {
        // Passes null as valuesChanged, so listeners get the current status but no snapshot of
        // earlier values, which the listener contract allows.
        notifyStatusListeners(null);
    }

    private void notifyStatusListeners(StatusValues oldValues) {
        if (mStatusListeners == null) {
            return;
        }
        // Loops over a copy so that a listener which registers or unregisters during statusChanged
        // does not change the list being iterated, which would throw
        // ConcurrentModificationException.
        ArrayList<IDeviceMonitorStatusListener> mStatusListenersCopy = (ArrayList<IDeviceMonitorStatusListener>) mStatusListeners.clone();
        // A new key is built from the stored name and account ID on each notification, naming the
        // monitor this status belongs to.
        MonitorKey key = new MonitorKey(mMonitorName, mAccountID);
        for (IDeviceMonitorStatusListener listener : mStatusListenersCopy) {
            listener.statusChanged(key, this, oldValues);
        }
    }


}
