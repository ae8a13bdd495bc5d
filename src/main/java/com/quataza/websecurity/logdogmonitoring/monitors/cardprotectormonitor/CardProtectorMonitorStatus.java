/*
 * Tracks one monitor's on/off state, authorization state, start time and last acquisition time,
 * and notifies registered listeners on request. Setters change fields only; listeners hear nothing
 * until commitStatusUpdates, so callers run several setters and then commit once. Exposed fields
 * are saved with the owning monitor, but the listener list is not exposed, so after Gson
 * deserialization it may be null. Every method that touches the list first replaces null with an
 * empty list.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;

import java.util.ArrayList;

public class CardProtectorMonitorStatus implements ICardProtectorMonitorStatus {

    @Expose
    @SerializedName("monitor_account_id")
    private String mAccountID;

    @Expose
    @SerializedName("monitor_name")
    private String mMonitorName;

    private ArrayList<ICardProtectorMonitorStatusListener> mStatusListeners;

    //when the monitoring started
    @Expose
    @SerializedName("start_time")
    private long mStartTimeMilli;

    //monitor is on
    @Expose
    @SerializedName("is_on")
    private boolean mOn;


    @Expose
    @SerializedName("authorization_status")
    private AuthorizationStatus mAuthorizationStatus;

    @Expose
    @SerializedName("last_acquire_time")
    private long mLastAcquireDataTime;

    /**
     * Initial state is off, not authorized, started now, with last acquire time 0 meaning never.
     */
    public CardProtectorMonitorStatus(String accountID, String monitorName) {
        mAccountID = accountID;
        mMonitorName = monitorName;
        mStatusListeners = new ArrayList<>();
        mStartTimeMilli = System.currentTimeMillis();
        mOn = false;
        mAuthorizationStatus = AuthorizationStatus.MONITOR_NOT_AUTHORIZE;
        mLastAcquireDataTime = 0;
    }

    @Override
    public long getStartTimeMilli() {return mStartTimeMilli;}

    @Override
    public boolean isOn() {
        return mOn;
    }

    @Override
    public AuthorizationStatus getAuthorizationStatus() {
        return mAuthorizationStatus;
    }

    @Override
    public long getLastAcquiringDataTime() {
        return mLastAcquireDataTime;
    }

    public synchronized void setStartTimeMilli(long startTimeMilli) {
        mStartTimeMilli=startTimeMilli;
    }



    /**
     * Assigns only when the value actually changes; listeners learn of it only at the next commit.
     */
    public synchronized void setOn(boolean on) {
        if (on != mOn) {
            final CardProtectorStatusValues statusVals = new CardProtectorStatusValues(this);

            mOn = on;

        }
    }



    /**
     * Uses an empty reason string.
     */
    public synchronized void setAuthorizationStatus(AuthorizationStatus authorizationStatus) {
        setAuthorizationStatus(authorizationStatus, "");
    }
    public synchronized void setAuthorizationStatus(AuthorizationStatus authorizationStatus,String reason) {
        if (authorizationStatus != mAuthorizationStatus) {
            final CardProtectorStatusValues statusVals = new CardProtectorStatusValues(this);

            mAuthorizationStatus = authorizationStatus;

        }
    }

    public synchronized void setLastAcquireDataTime(long lastAcquireDataTime) {
        // Setting the same timestamp again leaves the field untouched.
        if (mLastAcquireDataTime != lastAcquireDataTime) {
            final CardProtectorStatusValues statusVals = new CardProtectorStatusValues(this);

            mLastAcquireDataTime = lastAcquireDataTime;

        }
    }

    public void setLastAcquireDataTimeToNow() {
        setLastAcquireDataTime(System.currentTimeMillis());
    }






    /**
     * Duplicates, judged by equals through contains, are ignored, so each listener is called at
     * most once per commit.
     */
    public synchronized void registerCardProtectorMonitorStatusListener(ICardProtectorMonitorStatusListener listener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<>();
        }

        if (!mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered changes nothing.
     */
    public synchronized void unregisterCardProtectorMonitorStatusListener(ICardProtectorMonitorStatusListener listener) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<>();
        } else {
            mStatusListeners.remove(listener);
        }
    }

    public synchronized void clearCardProtectorMonitorStatusListeners() {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<>();
        } else {
            mStatusListeners.clear();
        }
    }

    /**
     * Passes null as the snapshot, so listeners see only the current status and not the values
     * before the update.
     */
    public void commitStatusUpdates() {
        notifyStatusListeners(null);
    }

    private void notifyStatusListeners(CardProtectorStatusValues statusVals) {
        if (mStatusListeners == null) {
            mStatusListeners = new ArrayList<>();
        }

        // Iterating over a clone lets a listener register or unregister during its callback
        // without a ConcurrentModificationException on the live list.
        ArrayList<ICardProtectorMonitorStatusListener> statusListCopy = (ArrayList<ICardProtectorMonitorStatusListener>) mStatusListeners.clone();
        MonitorKey monitorKey = new MonitorKey(mMonitorName,mAccountID);

        for (ICardProtectorMonitorStatusListener statusListener : statusListCopy) {
            statusListener.statusChanged(monitorKey, this, statusVals);
        }
    }

    /**
     * Copies the four values when it is built; later changes to the live status do not reach the
     * copy.
     */
    public static class CardProtectorStatusValues implements ICardGuardProtectorStatusValues{
        private long mStartTimeMilli;
        private boolean mOn;
        private AuthorizationStatus mAuthorizationStatus;
        private long mLastAcquireDataTime;


        public CardProtectorStatusValues(ICardProtectorMonitorStatus status) {
            mStartTimeMilli = status.getStartTimeMilli();
            mOn = status.isOn();
            mAuthorizationStatus = status.getAuthorizationStatus();
            mLastAcquireDataTime = status.getLastAcquiringDataTime();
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
        public AuthorizationStatus getAuthorizationStatus() {
            return mAuthorizationStatus;
        }

        @Override
        public long getLastAcquiringDataTime() {
            return mLastAcquireDataTime;
        }

    }
}
