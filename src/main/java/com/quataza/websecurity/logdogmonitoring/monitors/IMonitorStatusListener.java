package com.quataza.websecurity.logdogmonitoring.monitors;

/**
 * This interface is for listeners who want to be notified when a monitor's status has changed.
 */
public interface IMonitorStatusListener {
}
