package com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatusListener;

/**
 * Typed listener for data-breach monitor status changes, passed a MonitorKey naming the monitor.
 */
public interface IDataBreachMonitorStatusListener extends IMonitorStatusListener {

    /** Notifies the listener that the monitor's status has changed to <code>status</code>. The
     * various <code>valuesChanged</code>
     * represent the values changed to cause the notification. This parameter may be null.*/
    void statusChanged(MonitorKey key, IDataBreachMonitorStatus status, IDataBreachMonitorStatus.IDataBreachStatusValues valuesChanged);
}
