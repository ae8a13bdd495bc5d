/*
 * Holds the persisted state of a card protector monitor: on flag, authorization status, start time
 * and last-acquire time, plus a listener list that is not written to JSON. A setter that changes
 * the on flag, authorization or last-acquire time first takes a CardProtectorStatusValues
 * snapshot, then applies the new value, then notifies listeners with the monitor id, the live
 * status and the snapshot. Nothing happens when the new value equals the old one. Methods that
 * touch the listener list recreate it when it is null, so an instance whose constructor did not
 * run still works.
 */
package com.quataza.monitor.monitors.cardprotectormonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.monitorstate.MonitorId;

import java.util.ArrayList;
import java.util.Iterator;

public class CardProtectorMonitorStatus implements ICardProtectorMonitorStatus {
    private ArrayList<ICardProtectorMonitorStatusListener> mStatusListeners;
    @Expose
    @SerializedName("authorization_status")
    private AuthorizationStatus mAuthorizationStatus;
    @Expose
    @SerializedName("monitor_account_id")
    private String mAccountID;
    @Expose
    @SerializedName("last_acquire_time")
    private long mLastAcquireDataTime;
    @Expose
    @SerializedName("monitor_name")
    private String mMonitorName;
    @Expose
    @SerializedName("is_on")
    private boolean mOn;
    @Expose
    @SerializedName("start_time")
    private long mStartTimeMilli;

    /**
     * An immutable copy of the four values, taken in the constructor, that serves as the
     * before-change view for listeners. Example: setOn(true) on a monitor that is off passes a
     * snapshot whose isOn is false while the live status reports true.
     */
    public static class CardProtectorStatusValues implements ICardGuardProtectorStatusValues {
        private AuthorizationStatus mAuthorizationStatus;
        private long mLastAcquireDataTime;
        private boolean mOn;
        private long mStartTimeMilli;

        public CardProtectorStatusValues(ICardProtectorMonitorStatus status) {
            this.mStartTimeMilli = status.getStartTimeMilli();
            this.mOn = status.isOn();
            this.mAuthorizationStatus = status.getAuthorizationStatus();
            this.mLastAcquireDataTime = status.getLastAcquiringDataTime();
        }

        public long getStartTimeMilli() {
            return this.mStartTimeMilli;
        }

        public boolean isOn() {
            return this.mOn;
        }

        public AuthorizationStatus getAuthorizationStatus() {
            return this.mAuthorizationStatus;
        }

        public long getLastAcquiringDataTime() {
            return this.mLastAcquireDataTime;
        }
    }

    public CardProtectorMonitorStatus(String accountID, String monitorName) {
        this.mAccountID = accountID;
        this.mMonitorName = monitorName;
        this.mStatusListeners = new ArrayList();
        // Defaults to the time of construction; startMonitor overwrites it.
        this.mStartTimeMilli = System.currentTimeMillis();
        this.mOn = false;
        this.mAuthorizationStatus = AuthorizationStatus.MONITOR_NOT_AUTHORIZE;
        // Zero means the first interval check in acquireData always passes.
        this.mLastAcquireDataTime = 0;
    }

    public long getStartTimeMilli() {
        return this.mStartTimeMilli;
    }

    public boolean isOn() {
        return this.mOn;
    }

    public AuthorizationStatus getAuthorizationStatus() {
        return this.mAuthorizationStatus;
    }

    public long getLastAcquiringDataTime() {
        return this.mLastAcquireDataTime;
    }

    /**
     * Changing the start time does not notify listeners.
     */
    public synchronized void setStartTimeMilli(long startTimeMilli) {
        this.mStartTimeMilli = startTimeMilli;
    }

    public synchronized void setOn(boolean on) {
        // Setting the current value again is a no-op and does not notify anyone.
        if (on != this.mOn) {
            CardProtectorStatusValues statusValuesBeforeChange = new CardProtectorStatusValues(this);
            this.mOn = on;
            notifyStatusListeners(statusValuesBeforeChange);
        }
    }

    public synchronized void setAuthorizationStatus(AuthorizationStatus authorizationStatus) {
        // Delegates with an empty error code.
        setAuthorizationStatus(authorizationStatus, "");
    }

    public synchronized void setAuthorizationStatus(AuthorizationStatus authorizationStatus, String errorCode) {
        // Listeners hear only real transitions. Repeated MONITOR_AUTHORIZE after each success
        // notifies once, and the switch to MONITOR_NOT_AUTHORIZE notifies once more.
        if (authorizationStatus != this.mAuthorizationStatus) {
            CardProtectorStatusValues statusValuesBeforeChange = new CardProtectorStatusValues(this);
            this.mAuthorizationStatus = authorizationStatus;
            notifyStatusListeners(statusValuesBeforeChange);
        }
    }

    public synchronized void setLastAcquireDataTime(long lastAcquireDataTime) {
        // Every successful acquisition sets a new timestamp, so each one produces a notification.
        if (this.mLastAcquireDataTime != lastAcquireDataTime) {
            CardProtectorStatusValues statusValuesBeforeChange = new CardProtectorStatusValues(this);
            this.mLastAcquireDataTime = lastAcquireDataTime;
            notifyStatusListeners(statusValuesBeforeChange);
        }
    }

    public void setLastAcquireDataTimeToNow() {
        setLastAcquireDataTime(System.currentTimeMillis());
    }

    public synchronized void registerCardProtectorMonitorStatusListener(ICardProtectorMonitorStatusListener listener) {
        if (this.mStatusListeners == null) {
            this.mStatusListeners = new ArrayList();
        }
        // Duplicates are ignored; contains compares listeners with equals.
        if (!this.mStatusListeners.contains(listener)) {
            this.mStatusListeners.add(listener);
        }
    }

    public synchronized void unregisterCardProtectorMonitorStatusListener(ICardProtectorMonitorStatusListener linkListener) {
        // Unregistering from a null list only creates an empty list.
        if (this.mStatusListeners == null) {
            this.mStatusListeners = new ArrayList();
        } else {
            this.mStatusListeners.remove(linkListener);
        }
    }

    public synchronized void clearCardProtectorMonitorStatusListeners() {
        if (this.mStatusListeners == null) {
            this.mStatusListeners = new ArrayList();
        } else {
            this.mStatusListeners.clear();
        }
    }

    // Listeners are notified from a copy so they may unregister while being called.
    private void notifyStatusListeners(CardProtectorStatusValues statusValuesBeforeChange) {
        // Reached only from synchronized setters, so listeners run while this status's lock is
        // held.
        if (this.mStatusListeners == null) {
            this.mStatusListeners = new ArrayList();
        }
        ArrayList<ICardProtectorMonitorStatusListener> cloneListeners = (ArrayList) this.mStatusListeners.clone();
        // A new MonitorId is built from the stored name and account id on every notification.
        MonitorId monitorID = new MonitorId(this.mMonitorName, this.mAccountID);
        Iterator it = cloneListeners.iterator();
        while (it.hasNext()) {
            ((ICardProtectorMonitorStatusListener) it.next()).statusChanged(monitorID, this, statusValuesBeforeChange);
        }
    }
}
