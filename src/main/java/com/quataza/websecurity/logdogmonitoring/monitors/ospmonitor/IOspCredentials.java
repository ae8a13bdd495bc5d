/*
 * Per-account credential store: saves, loads and clears one OspCredentials object per account id,
 * on top of the base ICredentials contract.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

public interface IOspCredentials extends ICredentials {

    void setCredentials(String ospAccountId, OspCredentials ospCredentials);

    OspCredentials getCredentials(String ospAccountId);

    void clearCredentials(String ospAccountId);

}
