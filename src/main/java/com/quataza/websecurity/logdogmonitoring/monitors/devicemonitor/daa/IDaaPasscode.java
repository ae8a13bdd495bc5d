/*
 * Data-acquirer contract that adds a check for whether the device has a lock set.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa;

import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;

public interface IDaaPasscode extends IDaa {
    boolean containsDeviceLock();
}
