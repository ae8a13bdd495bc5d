/*
 * Data-acquirer contract that adds a check for whether the device is rooted.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa;

import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;

public interface IDaaJailBreak extends IDaa {
    boolean isRoot();
}
