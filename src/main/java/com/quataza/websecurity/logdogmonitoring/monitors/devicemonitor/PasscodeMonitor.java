/*
 * Gives DeviceMonitor one passcode DAA; DeviceMonitor decides when it runs and turns its error
 * flag into FAIL or NO_ERROR.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa.DaaPasscode;

/**
 * Device monitor that runs the passcode DAA.
 */
public class PasscodeMonitor extends DeviceMonitor {

    public PasscodeMonitor() {
        super();
    }

    public PasscodeMonitor(MonitorKey key) {
        super(key);
    }

    /**
     * Runs within the superclass constructor, before this class's constructor body.
     */
    @Override
    protected void initDaaList(IDaaContainer daaList) {
        daaList.add(new DaaPasscode());
    }
}
