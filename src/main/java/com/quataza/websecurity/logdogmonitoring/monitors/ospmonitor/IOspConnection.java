/*
 * Contract for passing extra parameters to a connection once activation is done.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;

public interface IOspConnection {

    void setDataAfterActivation(ExtraParams extraParams);
}
