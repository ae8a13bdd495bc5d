/*
 * Holds one monitor's serializable status and tells listeners about changes. Each setter takes a
 * StatusValues snapshot of the old values, applies the change, then calls every listener with the
 * monitor id, this object as the new state and the snapshot as the old one. The on flag, login
 * status, acquire status and last acquire time notify only when their value actually changes,
 * while the two failure counters notify on every set, even when resetting zero to zero. All field
 * changes happen under this object's lock, so listeners run on the caller's thread while that lock
 * is held.
 */
package com.quataza.monitor.monitors.ospmonitor;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.analytics.Analytics;
import com.quataza.analytics.AnalyticsEvent;
import com.quataza.monitorstate.MonitorId;

import java.util.ArrayList;

public class OspMonitorStatus implements IOspMonitorStatus {
    @Expose
    @SerializedName("monitor_name")
    private String mMonitorName;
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
    @SerializedName("login_status")
    private LoginStatus mLoginStatus;
    @Expose
    @SerializedName("login_status_info")
    private String mLoginStatusInfo;
    @Expose
    @SerializedName("acquire_status")
    private AcquireDataStatus mAcquireDataStatus;
    @Expose
    @SerializedName("last_acquire_time")
    private long mLastAcquireDataTime;
    @Expose
    @SerializedName("failed_acquire_count")
    private int mFailedAcquireDataCount;
    @Expose
    @SerializedName("failed_silent_login_count")
    private int mFailedSilentLoginCount;
    /**
     * Not exposed to Gson, so a deserialized status can hold null here. Every method that touches
     * the list first creates it when it is null.
     */
    private ArrayList<IOspMonitorStatusListener> mStatusListeners;

    public OspMonitorStatus(String accountID, String monitorName) {
        mAccountID = accountID;
        mMonitorName = monitorName;

        mStatusListeners = new ArrayList<IOspMonitorStatusListener>();
        // A new status starts off, not logged in, with no error and a last acquire time of 0. The
        // login info stays null, and the silent-login count relies on the int default of 0.
        mStartTimeMilli = System.currentTimeMillis();
        mOn = false;
        mLoginStatus = LoginStatus.NOT_LOGGED_IN;
        mAcquireDataStatus = AcquireDataStatus.NO_ERROR;
        mLastAcquireDataTime = 0;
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
    public int getFailedSilentLoginCount() {
        return mFailedSilentLoginCount;
    }

    public synchronized void setStartTimeMilli(long startTimeMilli) {
        mStartTimeMilli = startTimeMilli;
    }

    public synchronized void setOn(boolean on) {
        if (on != mOn) {
            // The snapshot is taken before the field changes, so listeners receive the previous
            // values alongside the updated object.
            StatusValues statusValues = new StatusValues(this);
            mOn = on;
            notifyStatusListeners(statusValues);
        }
    }

    public synchronized void setLoginStatus(LoginStatus loginStatus) {
        // Passes empty info. While the stored info is null, as after construction, the first call
        // notifies even if the login status is unchanged, because TextUtils.equals treats null and
        // empty as different.
        setLoginStatus(loginStatus, "");
    }

    public synchronized void setLoginStatus(LoginStatus loginStatus, String info) {
        // Notifies and reports to analytics only when the status or info changes, so repeating
        // LOGGED_IN with the same info sends no second login event.
        if (loginStatus != mLoginStatus || !TextUtils.equals(info, mLoginStatusInfo)) {
            StatusValues statusValues = new StatusValues(this);

            mLoginStatus = loginStatus;
            mLoginStatusInfo = info;
            notifyStatusListeners(statusValues);
            gaReporting(loginStatus);
        }
    }

    public synchronized void setAcquireDataStatus(AcquireDataStatus acquireDataStatus) {
        if (acquireDataStatus != mAcquireDataStatus) {
            StatusValues statusValues = new StatusValues(this);
            mAcquireDataStatus = acquireDataStatus;
            notifyStatusListeners(statusValues);
        }
    }

    public synchronized void setLastAcquireDataTime(long time) {
        // resetLastAcquireDataTime writes -1, which differs from the initial 0, so a reset on a
        // new status always notifies.
        if (mLastAcquireDataTime != time) {
            StatusValues statusValues = new StatusValues(this);
            mLastAcquireDataTime = time;
            notifyStatusListeners(statusValues);
        }
    }

    public void setmLastAcquireDataTimeToNow() {
        setLastAcquireDataTime(System.currentTimeMillis());
    }

    public synchronized void incrementFailedAcquireDataCount() {
        setFailedAcquireDataCount(mFailedAcquireDataCount + 1);
    }

    public synchronized void resetFailedAcquireDataCount() {
        setFailedAcquireDataCount(0);
    }

    /**
     * This setter has no equality check, so every increment or reset notifies listeners, even when
     * the count stays at 0. Callers hold the lock through their synchronized wrappers.
     */
    private void setFailedAcquireDataCount(int count) {
        StatusValues statusValues = new StatusValues(this);
        mFailedAcquireDataCount = count;
        notifyStatusListeners(statusValues);
    }

    private void setFailedSilentLoginCount(int count) {
        StatusValues statusValues = new StatusValues(this);
        mFailedSilentLoginCount = count;
        notifyStatusListeners(statusValues);
    }

    public synchronized void incrementFailedSilentLoginCount() {
        setFailedSilentLoginCount(mFailedSilentLoginCount + 1);
    }

    public synchronized void resetFailedSilentLoginCount() {
        setFailedSilentLoginCount(0);
    }

    public void resetLastAcquireDataTime()
    {
        // -1 lies before any real clock value, so OspMonitor's interval check passes on the next
        // call.
        setLastAcquireDataTime(-1);
    }

    public synchronized void registerOspMonitorStatusListener(IOspMonitorStatusListener listener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IOspMonitorStatusListener>();
        }

        // A listener already in the list is not added again, so it is called once per change
        // however often it registers. Removal goes through ArrayList.remove, which matches by
        // equals.
        if (!mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    public synchronized void unregisterOspMonitorStatusListener(IOspMonitorStatusListener listener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IOspMonitorStatusListener>();
        }

        mStatusListeners.remove(listener);
    }

    public synchronized void clearOspMonitorStatusListeners() {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IOspMonitorStatusListener>();
        }

        mStatusListeners.clear();
    }

    private void notifyStatusListeners(StatusValues statusValues) {
        // Iterates over a copy so a listener can register or unregister during the callback
        // without a ConcurrentModificationException. If no listener was ever registered after
        // deserialization, the list is null and is created here.
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<IOspMonitorStatusListener>();
        }
        ArrayList<IOspMonitorStatusListener> listeners =
                (ArrayList<IOspMonitorStatusListener>) mStatusListeners.clone();

        // A new MonitorId is built from the stored name and account id on each notification and
        // shared by all listeners of that change.
        MonitorId id = new MonitorId(mMonitorName, mAccountID);

        for (IOspMonitorStatusListener listener : listeners) {
            listener.statusChanged(id, this, statusValues);
        }
    }

    /**
     * Only LOGGED_IN and LOGIN_FAILED produce an analytics event, tagged with the account id;
     * other statuses report nothing.
     */
    private void gaReporting(LoginStatus uus) {
        if (uus == IOspMonitorStatus.LoginStatus.LOGGED_IN) {
            Analytics.trackEvent(AnalyticsEvent.SYS_LOGIN_OSP, mAccountID);
        }
        if (uus == IOspMonitorStatus.LoginStatus.SESSION_EXPIRED) {
        }
        if (uus == IOspMonitorStatus.LoginStatus.LOGIN_FAILED) {
            Analytics.trackEvent(AnalyticsEvent.SYS_LOGIN_OSP_FAILED, mAccountID);
        }
    }

    /**
     * Snapshot of the status values taken before a change
     */
    public static class StatusValues implements IOspStatusValues {
        /**
         * Fields are copied once in the constructor and have no setters, so a snapshot keeps the
         * values from the moment it was taken while the live status changes.
         */
        private long mStartTimeMilli;
        private boolean mOn;
        private LoginStatus mLoginStatus;
        private String mLoginStatusInfo;
        private AcquireDataStatus mAcquireDataStatus;
        private long mLastAcquireDataTime;
        private int mFailedAcquireDataCount;
        private int mFailedSilentLoginCount;

        /**
         * Accepts any IOspMonitorStatus and reads each value through its getters; the login info
         * may be null.
         */
        public StatusValues(IOspMonitorStatus status) {
            mStartTimeMilli = status.getStartTimeMilli();
            mOn = status.isOn();
            mLoginStatus = status.getLoginStatus();
            mLoginStatusInfo = status.getLoginStatusInfo();
            mAcquireDataStatus = status.getAcquiringDataStatus();
            mLastAcquireDataTime = status.getLastAcquiringDataTime();
            mFailedAcquireDataCount = status.getFailedAcquireDataCount();
            mFailedSilentLoginCount = status.getFailedSilentLoginCount();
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
        public int getFailedSilentLoginCount() {
            return mFailedSilentLoginCount;
        }
    }
}
