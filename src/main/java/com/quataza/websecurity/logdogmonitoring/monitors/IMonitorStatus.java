package com.quataza.websecurity.logdogmonitoring.monitors;

/**
 * An interface for exposing monitor status parameters outside of the IMonitoring interface
 */
public interface IMonitorStatus {
    boolean isOn();

    /**
     * Time the monitor was started, in milliseconds.
     */
    long getStartTimeMilli();
}
