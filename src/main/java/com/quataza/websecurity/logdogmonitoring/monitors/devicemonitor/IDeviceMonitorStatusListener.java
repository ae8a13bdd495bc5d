package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatusListener;

/**
 * Typed device-monitor listener. Registering a listener that does not implement this interface
 * fails in DeviceMonitor.
 */
public interface IDeviceMonitorStatusListener extends IMonitorStatusListener {
    /** Notifies the listener that the monitor's status has changed to <code>status</code>. The
     * various <code>valuesChanged</code>
     * represent the values changed to cause the notification. This parameter may be null.*/
    void statusChanged(MonitorKey key, IDeviceMonitorStatus status, IDeviceMonitorStatus.IDeviceMonitorStatusValues valuesChanged);
}
