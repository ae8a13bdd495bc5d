package com.quataza.websecurity.logdogmonitoring.monitors;

/**
 * A unit of monitor work that can be executed.
 */
public interface IMonitorWorker {
    /**
     * Runs one pass of the monitor's work; shouldTest selects a test run.
     */
    void execute(boolean shouldTest);
}
