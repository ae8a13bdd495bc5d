/*
 * Adds authorization state and last acquisition time to the general monitor status, plus a marker
 * type for status snapshots given to listeners.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;

public interface ICardProtectorMonitorStatus extends IMonitorStatus {

    public static enum AuthorizationStatus {
        @SerializedName("${monitor_authorization_pending}")
        AUTHORIZATION_PENDING,
        @SerializedName("${monitor_authorize}")
        MONITOR_AUTHORIZE,
        @SerializedName("${monitor_not_authorize}")
        MONITOR_NOT_AUTHORIZE
    }
    AuthorizationStatus getAuthorizationStatus();

    long getLastAcquiringDataTime();

    public static interface ICardGuardProtectorStatusValues extends ICardProtectorMonitorStatus {}

}
