/*
 * Read-only view of a monitor's state: its login state, the outcome of its last data acquisition,
 * its failure and silent-login counters, and the time of its last acquisition. The nested enums
 * carry Gson @SerializedName values. Gson therefore reads and writes those exact strings instead
 * of the constant names. Stored data survives a renamed constant but not a changed string.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;

public interface IOspMonitorStatus extends IMonitorStatus {

    /**
     * Result of the last acquisition: full success, partial success or failure.
     */
    enum AcquireDataStatus {
        @SerializedName("${no_error}")
        NO_ERROR,
        @SerializedName("${partial_success}")
        PARTIAL_SUCCESS,
        @SerializedName("${fail}")
        FAIL
    }

    /**
     * Login lifecycle state, including the cases where an auth code is needed and where the
     * session has expired.
     */
    enum LoginStatus {
        @SerializedName("${not_logged_in}")
        NOT_LOGGED_IN,
        @SerializedName("${logging_in}")
        LOGGING_IN,
        @SerializedName("${logged_in}")
        LOGGED_IN,
        @SerializedName("${login_failed}")
        LOGIN_FAILED,
        @SerializedName("${auth_code_required}")
        AUTH_CODE_REQUIRED,
        @SerializedName("${session_expired}")
        SESSION_EXPIRED,
        @SerializedName("${monitor_not_authorize}")
        MONITOR_NOT_AUTHORIZE
    }

    LoginStatus getLoginStatus();

    AcquireDataStatus getAcquiringDataStatus();

    String getLoginStatusInfo();

    int getFailedAcquireDataCount();

    int getSilentLoginCount();

    long getLastAcquiringDataTime();

    /**
     * Adds no members; it is used as the type of the new status passed to
     * IOspMonitorStatusListener.
     */
    interface IOspStatusValues extends IOspMonitorStatus {
    }
}
