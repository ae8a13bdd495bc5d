/*
 * Plain holder that groups a monitor name with its credentials and extra login parameters. The
 * constructor stores its three arguments unchanged in public mutable fields.
 */
package com.quataza.websecurity.logdogmonitorstate;

import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

public class MonitorActivationData {
    public ExtraParams monitorExtraData;
    public String monitorName;
    public ICredentials credentials;
    public MonitorActivationData(String name, ICredentials credentialsData, ExtraParams data)
    {
        monitorName = name;
        credentials = credentialsData;
        monitorExtraData = data;
    }
}
