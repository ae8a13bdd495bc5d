/*
 * Contract for the per-account state of a monitor: identity and start time, a running flag, an
 * account summary loaded from JSON with a validity check and an asynchronous refresh, a view
 * status and reason derived from an IMonitorStatus, persistence, a primary-account flag and alert
 * handling. CardProtectorMonitorState is one implementation.
 */
package com.quataza.monitorstate;

import com.quataza.utils.ResultCallback;
import com.quataza.monitor.monitors.IMonitorStatus;
import com.quataza.monitorstate.accountdata.IAccountSummary;

import org.json.JSONObject;

public interface IMonitorState {

    public String getMonitorStateName();

    public String getMonitorStateAccountId();

    public long getMonitorStateStartTime();

    public boolean isMonitorStateRunning();

    public IAccountSummary getAccountSummary();

    public void setAccountSummary(JSONObject monitorIAccountSummary);

    public MonitorStateManager.MonitorViewStatus getMonitorViewStatus();

    public void setStatus(IMonitorStatus status);

    public String getMonitorViewStatusReason();

    public void serializeMonitor();

    public void setPrimaryAccount();

    public boolean isPrimaryAccount();

    public void updateMonitorAccountSummaryData(ResultCallback<Integer> callback);

    public boolean isAccountSummaryStillValid();

    //Called after the monitor state has been activated.
    public void postActivationInit();

    public void setAlertHandle(String alertId, MonitorStateManager.AlertHandleReason why, long timestamp);

}
