/*
 * Holds the live state of one monitor, identified by its name and account ID: on/off, login
 * result, data-acquire outcome, last acquire time and two failure counters. The fields marked with
 * @Expose are the ones Gson writes under the given JSON names. The synchronized setters change
 * only the stored values and notify nobody. Listeners hear about changes only when
 * commitStatusUpdates runs. StatusValues is a plain copy of the same eight values, read through
 * the shared getter interface.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;

import java.util.ArrayList;

public class OspMonitorStatus implements IOspMonitorStatus {

    private ArrayList<IOspMonitorStatusListener> mStatusListeners;
    @Expose
    @SerializedName("monitor_account_id")
    private String mAccountID;
    @Expose
    @SerializedName("monitor_name")
    private String mMonitorName;
    @Expose
    @SerializedName("start_time")
    private long mStartTimeMilli;
    @Expose
    @SerializedName("is_on")
    private boolean mOn;
    @Expose
    @SerializedName("login_status")
    private LoginStatus mLoginStatus;
    /**
     * Starts as null; the one-argument setLoginStatus passes "", so its first call changes this to
     * "" even when the status itself is unchanged.
     */
    @Expose
    @SerializedName("login_status_info")
    private String mLoginStatusInfo;
    @Expose
    @SerializedName("acquire_status")
    private AcquireDataStatus mAcquireDataStatus;
    /**
     * A value of -1 means no acquire time is recorded; the constructor and
     * resetLastAcquireDataTime both set it.
     */
    @Expose
    @SerializedName("last_acquire_time")
    private long mLastAcquireDataTime;
    @Expose
    @SerializedName("failed_acquire_count")
    private int mFailedAcquireDataCount;
    /**
     * The constructor does not set this, so it starts at Java's default of 0.
     */
    @Expose
    @SerializedName("failed_silent_login_count")
    private int mSilentLoginCount;

    public OspMonitorStatus(String mAccountID, String mMonitorName) {
        this.mAccountID = mAccountID;
        this.mMonitorName = mMonitorName;
        mStatusListeners = new ArrayList<>();
        this.mStartTimeMilli = System.currentTimeMillis();
        this.mOn = false;
        this.mLoginStatus = LoginStatus.NOT_LOGGED_IN;
        this.mAcquireDataStatus = AcquireDataStatus.NO_ERROR;
        this.mLastAcquireDataTime = -1;
        this.mFailedAcquireDataCount = 0;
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
    public LoginStatus getLoginStatus() {
        return mLoginStatus;
    }

    @Override
    public String getLoginStatusInfo() {
        return mLoginStatusInfo;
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

    @Override
    public int getSilentLoginCount()
    {
        return mSilentLoginCount;
    }


    /**
     * Unlike the other setters, this one writes without comparing against the current value.
     */
    public synchronized void setStartTimeMilli(long startTime) {
        mStartTimeMilli = startTime;
    }

    /**
     * Like the setters below, this changes state only when the value differs and notifies no
     * listener; call commitStatusUpdates afterwards to publish the change.
     */
    public synchronized void setOn(boolean on) {
        if (on != mOn) {
            new StatusValues(this);
            mOn = on;
        }
    }

    public synchronized void setLoginStatus(LoginStatus loginStatus) {
        setLoginStatus(loginStatus, "");
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a change in info alone (NOT_LOGGED_IN with
     * null becoming NOT_LOGGED_IN with "") still counts as a change.
     */
    public synchronized void setLoginStatus(LoginStatus loginStatus, String loginInfo) {
        if (loginStatus != mLoginStatus || !TextUtils.equals(loginInfo, mLoginStatusInfo)) {
            new StatusValues(this);
            mLoginStatus = loginStatus;
            mLoginStatusInfo = loginInfo;
        }
    }

    public synchronized void setAcquireDataStatus(AcquireDataStatus acquireDataStatus) {
        if (acquireDataStatus != mAcquireDataStatus) {
            new StatusValues(this);
            mAcquireDataStatus = acquireDataStatus;
        }
    }

    public synchronized void setLastAcquireDataTime(long time) {
        if (mLastAcquireDataTime != time) {
            new StatusValues(this);
            mLastAcquireDataTime = time;
        }
    }

    /**
     * This takes the current clock reading, so a second call within the same millisecond finds an
     * equal value and changes nothing.
     */
    public void setmLastAcquireDataTimeToNow() {
        setLastAcquireDataTime(System.currentTimeMillis());
    }

    /**
     * The read, the +1 and the write all run under this object's lock, so two concurrent calls
     * starting from 3 end at 5 rather than 4.
     */
    public synchronized void incrementFailedAcquireDataCount() {
        setFailedAcquireDataCount(mFailedAcquireDataCount + 1);
    }

    public synchronized void resetFailedAcquireDataCount() {
        setFailedAcquireDataCount(0);
    }

    /**
     * This has no change check, so resetting an already-zero count still writes. It runs under the
     * lock of whichever synchronized caller invoked it.
     */
    private void setFailedAcquireDataCount(int failedAcquireDataCount) {
        new StatusValues(this);
        mFailedAcquireDataCount = failedAcquireDataCount;
    }

    private void setSilentLoginCount(int silentLoginCount)
    {
        new StatusValues(this);
        mSilentLoginCount = silentLoginCount;
    }

    public synchronized void incrementSilentLoginCount()
    {
        setSilentLoginCount(mSilentLoginCount + 1);
    }

    public synchronized void resetSilentLoginCount()
    {
        setSilentLoginCount(0);
    }

    /**
     * This method is not synchronized itself, but the setter it calls is.
     */
    public void resetLastAcquireDataTime() {
        setLastAcquireDataTime(-1);
    }

    /**
     * The contains check, which compares with equals, stops the same listener from being added
     * twice.
     */
    public synchronized void registerOspMonitorStatusListener(IOspMonitorStatusListener listener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<>();
        }
        if (!mStatusListeners.contains(listener))
            mStatusListeners.add(listener);
    }

    public synchronized void unregisterOspMonitorStatusListener(IOspMonitorStatusListener listener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<>();
        }
        mStatusListeners.remove(listener);
    }

    public synchronized void clearOspMonitorStatusListeners() {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<>();
        }
        mStatusListeners.clear();
    }

    /**
     * This passes null as the old values, so listeners receive only the current state and no
     * earlier snapshot to compare against.
     */
    public void commitStatusUpdates() {
        notifyStatusListeners(null);
    }

    private void notifyStatusListeners(StatusValues oldValues) {

        // Iterating over a copy lets a listener register or unregister during the callback without
        // a ConcurrentModificationException. This method is not synchronized; a null list after
        // deserialization means no listener is registered, so nothing is notified.
        if (mStatusListeners == null) {
            return;
        }
        ArrayList<IOspMonitorStatusListener> clone = (ArrayList<IOspMonitorStatusListener>) mStatusListeners.clone();
        // A new key is built from the monitor name and account ID each time listeners are
        // notified.
        MonitorKey monitorKey = new MonitorKey(mMonitorName, mAccountID);
        for (IOspMonitorStatusListener listener : clone) {
            listener.statusChanged(monitorKey, this, oldValues);
        }
    }

    /**
     * Holds a copy of all eight status values taken when it is created; it has no setters, so
     * later changes to the source do not reach it.
     */
    public static class StatusValues implements IOspStatusValues {
        private long mStartTimeMilli;
        private boolean mOn;
        private LoginStatus mLoginStatus;
        private String mLoginStatusInfo;
        private AcquireDataStatus mAcquireDataStatus;
        private long mLastAcquireDataTime;

        private int mFailedAcquireDataCount;
        private int mSilentLoginCount;

        /**
         * This accepts any IOspMonitorStatus and takes no lock, so it captures whatever the
         * getters return at that moment.
         */
        public StatusValues(IOspMonitorStatus status) {
            mStartTimeMilli = status.getStartTimeMilli();
            mOn = status.isOn();
            mLoginStatus = status.getLoginStatus();
            mLoginStatusInfo = status.getLoginStatusInfo();
            mAcquireDataStatus = status.getAcquiringDataStatus();
            mLastAcquireDataTime = status.getLastAcquiringDataTime();
            mFailedAcquireDataCount = status.getFailedAcquireDataCount();
            mSilentLoginCount = status.getSilentLoginCount();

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
        public LoginStatus getLoginStatus() {
            return mLoginStatus;
        }

        @Override
        public String getLoginStatusInfo() {
            return mLoginStatusInfo;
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

        @Override
        public int getSilentLoginCount()
        {
            return mSilentLoginCount;
        }
    }

}
