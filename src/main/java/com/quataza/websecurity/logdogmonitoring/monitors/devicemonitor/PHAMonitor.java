/*
 * Gives DeviceMonitor one PHA DAA; execute sets the monitor to NOT_PROTECTED when that DAA's
 * status reports the service disabled.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa.DaaPHA;

/**
 * Device monitor that runs the PHA DAA.
 */
public class PHAMonitor extends DeviceMonitor {

    public PHAMonitor() {
        super();
    }

    public PHAMonitor(MonitorKey key) {
        super(key);
    }

    /**
     * Runs within the superclass constructor, so no field of this class is set yet.
     */
    @Override
    protected void initDaaList(IDaaContainer daaList) {
        daaList.add(new DaaPHA());
    }
}
