/*
 * Defines the state kept for one monitored account: its name and account id, whether it runs, the
 * view status and pause reason shown for it, its account summary, scan times and primary-account
 * flag. Implementations take updates through setStatus and setAccountSummary, save themselves
 * through serializeMonitor, and record handled alerts through setAlertHandle.
 */
package com.quataza.websecurity.logdogmonitorstate;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;

import org.json.JSONObject;

public interface IMonitorState {

    /**
     * Gson writes and reads each constant under the value in its SerializedName annotation, not
     * under the Java constant name. A constant can therefore be renamed without breaking stored
     * states, but changing an annotation value can.
     */
    public enum MonitorStatePauseReason {
        @SerializedName("${monitor_state_pause_reason_empty}")
        EMPTY,
        @SerializedName("${monitor_state_pause_reason_authorization_pending}")
        AUTHORIZATION_PENDING,
        @SerializedName("${monitor_state_pause_reason_authorize}")
        NOT_AUTHORIZE,
        @SerializedName("${monitor_state_pause_reason_session_expired}")
        SESSION_EXPIRED,
        @SerializedName("${monitor_state_pause_reason_errors}")
        ERRORS,
        @SerializedName("${monitor_state_pause_reason_disabled}")
        SERVICE_DISABLED
    }

    public MonitorStatePauseReason getMonitorViewStatusReason();

    public MonitorStateManager.MonitorViewStatus getMonitorViewStatus();

    boolean isMonitorStateRunning();

    String getMonitorStateName();

    String getMonitorStateAccountId();

    public IAccountSummary getAccountSummary();

    void setAccountSummary(JSONObject res);

    public void setStatus(IMonitorStatus status, IMonitorStatus lastStatus);

    public void serializeMonitor();

    public long getMonitorStateStartTime();

    public long getLastScanMilli();

    void setPrimaryAccount(boolean isOspPrimary);

    public boolean isPrimaryAccount();

    void updateMonitorAccountSummaryData(CallbackTask.Callback<Integer> callback);

    /**
     * Marks an alert of this monitor as handled.
     *
     * @param alertName - The id of the alert
     * @param reason    -The handle status for the alert
     * @param handleTime -The handle time
     * @param extraData -Extra data for the handled alert
     */
    boolean setAlertHandle(String alertName, MonitorStateManager.AlertHandleReason reason, long handleTime, IHandleAlertExtraData extraData);

    public void postActivationInit();

    boolean isAccountSummaryStillValid();
}
