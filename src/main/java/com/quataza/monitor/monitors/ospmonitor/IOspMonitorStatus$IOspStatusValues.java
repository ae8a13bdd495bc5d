/*
 * An empty subtype of IOspMonitorStatus, used as the type of the new status passed to listeners.
 */
package com.quataza.monitor.monitors.ospmonitor;

public interface IOspMonitorStatus$IOspStatusValues extends IOspMonitorStatus {
}
