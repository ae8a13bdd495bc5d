/*
 * Receives a status change for a monitor, with the monitor's ID, its previous status and its new
 * status values.
 */
package com.quataza.monitor.monitors.ospmonitor;

import com.quataza.monitor.monitors.IMonitorStatusListener;
import com.quataza.monitorstate.MonitorId;

public interface IOspMonitorStatusListener extends IMonitorStatusListener {

    public void statusChanged(MonitorId monitorId,
                              IOspMonitorStatus prevStatus,
                              IOspMonitorStatus$IOspStatusValues newStatus);
    
}
