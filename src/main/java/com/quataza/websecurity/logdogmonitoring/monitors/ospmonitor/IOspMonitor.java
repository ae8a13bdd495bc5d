/*
 * Monitor contract that exposes its connection and its credentials, with a flag that tells callers
 * whether automatic login should be skipped because of TwoFa.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitoring;

public interface IOspMonitor extends IMonitoring {
    IOspConnection getIOspConnection();

    void setOspCredentials(ICredentials ospAccountCredentialsBase);

    OspCredentials getOspCredentials();

    boolean avoidAutoLoginForTwoFa();
}
