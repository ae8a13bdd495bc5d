/*
 * Pairs a monitor's presentation (a Monitor) with the AlertHandler that MonitorManager routes
 * navigation and alert calls to; both are set once in the constructor and never replaced.
 */
package com.quataza.websecurity.logdogui.monitors;

import com.quataza.websecurity.logdogui.alerthandlers.AlertHandler;

public class MonitorEntry {

    private Monitor monitorItem;

    private AlertHandler monitorCallbacks;

    public MonitorEntry(Monitor monitorItem, AlertHandler monitorCallbacks) {
        this.monitorItem = monitorItem;
        this.monitorCallbacks = monitorCallbacks;
    }

    public Monitor getMonitorItem() {
        return monitorItem;
    }

    public AlertHandler getMonitorCallbacks() {
        return monitorCallbacks;
    }
}
