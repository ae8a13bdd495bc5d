package com.quataza.monitor.monitors.ospmonitor;

import com.google.gson.annotations.SerializedName;

/**
 * Login status an enumeration of all the possible login status of the monitor.
 * A status could be:
 * NOT_LOGGED_IN - the monitor is not logged in to the OSP
 * LOGGING_IN - the monitor is trying to log in to the OSP
 * LOGGED_IN - the monitor is logged in to the OSP
 * LOGIN_FAILED - the monitor failed to log in to the OSP
 * AUTH_CODE_REQUIRED - the monitor silent login failed due to the user enabled Two-Factor-Authentication in his account
 * SESSION_EXPIRED - the monitor is not logged-in, because it's OSP session has expired
 * MONITOR_NOT_AUTHORIZE - the monitor is not authorized
 */
public enum IOspMonitorStatus$LoginStatus {
    /**
     * Gson serializes these annotated strings, not the constant names. Renaming a constant keeps
     * its JSON form, but editing a string alters how stored JSON is parsed.
     */
    @SerializedName(value = "${not_logged_in}")
    NOT_LOGGED_IN,

    @SerializedName(value = "${logging_in}")
    LOGGING_IN,

    @SerializedName(value = "${logged_in}")
    LOGGED_IN,
    
    @SerializedName(value = "${login_failed}")
    LOGIN_FAILED,

    @SerializedName(value = "${auth_code_required}")
    AUTH_CODE_REQUIRED,
    
    @SerializedName(value = "${session_expired}")
    SESSION_EXPIRED,
    
    @SerializedName(value = "${monitor_not_authorize}")
    MONITOR_NOT_AUTHORIZE
}
