/*
 * Listener called with a monitor's key, its previous status and its new status values.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatusListener;

public interface IOspMonitorStatusListener extends IMonitorStatusListener {

    void statusChanged(MonitorKey monitorID, IOspMonitorStatus oldStatus, IOspMonitorStatus.IOspStatusValues newStatus);

}
