/*
 * Common view of a monitor's account summary: counting and looking up alerts, rating their
 * severity and applying user handling such as dismissal.
 */
package com.quataza.monitorstate.accountdata;

import com.quataza.monitorstate.MonitorStateManager;

import java.util.List;

public interface IAccountSummary {

    enum MonitorAlertSeverity {
        NONE,
        ALERT,
        WARNING
    }

    int getMonitorActiveAlerts();

    List getAlerts();

    MonitorAlertSeverity getHighestSeverityAlert();

    IMonitorAlertData getAlert(String alertId);

    void setAlertHandle(String alertId, MonitorStateManager.AlertHandleReason closeReason, long timeMilli);
}
