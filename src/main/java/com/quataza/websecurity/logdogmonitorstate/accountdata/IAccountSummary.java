/*
 * Defines the contract the monitor summaries share: a summary is refreshed from server JSON,
 * exposes its alert list and a lookup by id, counts active alerts, reports a severity, and applies
 * a handling reason such as opened, reviewed or dismissed to a single alert.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;

import java.util.List;

import org.json.JSONObject;

public interface IAccountSummary {
    public int getMonitorActiveAlerts();
    public List getAlerts();
    public MonitorAlertSeverity getHighestSeverityAlert();
    public void setAccountSummaryData(JSONObject data);
    public IMonitorAlertData getAlert(String alertId);
    public boolean setAlertHandle(MonitorKey monitorKey, String alertId, MonitorStateManager.AlertHandleReason alertHandleReason, long timeStamp, IHandleAlertExtraData handleAlertExtraData);

    public enum MonitorAlertSeverity {
        NONE,
        ALERT,
        WARNING
    }


}
