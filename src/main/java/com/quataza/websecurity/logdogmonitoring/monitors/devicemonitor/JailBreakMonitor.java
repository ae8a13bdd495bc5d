/*
 * Device monitor that checks for jailbreak or root with two DAAs, one based on SafetyNet and one
 * on RootBeer; DeviceMonitor runs them, derives a status and saves it.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa.DaaJailBreakRootBeer;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa.DaaJailBreakSafetyNet;

public class JailBreakMonitor extends DeviceMonitor {

    public JailBreakMonitor() {
        super();
    }

    public JailBreakMonitor(MonitorKey key) {
        super(key);
    }

    /**
     * Called from inside both superclass constructors, before this class's own constructor body
     * runs.
     */
    @Override
    protected void initDaaList(IDaaContainer daaList) {
        daaList.add(new DaaJailBreakSafetyNet());
        daaList.add(new DaaJailBreakRootBeer());
    }
}
