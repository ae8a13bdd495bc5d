/*
 * Extends the generic monitor status with an authorization state and the last data-acquire time.
 * Gson writes and reads the enum constants under their @SerializedName strings rather than their
 * Java names. The nested values interface types the before-change snapshot given to listeners.
 */
package com.quataza.monitor.monitors.cardprotectormonitor;

import com.google.gson.annotations.SerializedName;
import com.quataza.monitor.monitors.IMonitorStatus;

public interface ICardProtectorMonitorStatus extends IMonitorStatus {

    public enum AuthorizationStatus {
        @SerializedName("${monitor_authorization_pending}")
        AUTHORIZATION_PENDING,
        @SerializedName("${monitor_authorize}")
        MONITOR_AUTHORIZE,
        @SerializedName("${monitor_not_authorize}")
        MONITOR_NOT_AUTHORIZE
    }

    public interface ICardGuardProtectorStatusValues extends ICardProtectorMonitorStatus {
    }

    AuthorizationStatus getAuthorizationStatus();

    long getLastAcquiringDataTime();
}
