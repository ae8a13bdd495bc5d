/*
 * Gives DeviceMonitor one wifi DAA; execute sets the monitor to NOT_PROTECTED when that DAA's
 * status reports the service disabled.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa.DaaWifi;

/**
 * Device monitor that runs the wifi DAA.
 */
public class WifiMonitor extends DeviceMonitor {

    public WifiMonitor() {
        super();
    }

    public WifiMonitor(MonitorKey key) {
        super(key);
    }

    /**
     * Runs within the superclass constructor, so no field of this class is set yet.
     */
    @Override
    protected void initDaaList(IDaaContainer daaList) {
        daaList.add(new DaaWifi());
    }
}
