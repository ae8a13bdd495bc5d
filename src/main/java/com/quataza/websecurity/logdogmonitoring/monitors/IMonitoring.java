/*
 * Contract for a single monitor. It covers identity (account id, name, DaaS names), lifecycle
 * (start at a given time, stop, reset with new credentials, serialize), status listeners and a
 * status snapshot, post-activation data, and authorization callbacks. execute comes from
 * IMonitorWorker and is redeclared here.
 */
package com.quataza.websecurity.logdogmonitoring.monitors;

import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;

import java.util.ArrayList;

/**
 * Represents an individual monitor.
 */
public interface IMonitoring extends IMonitorWorker {

    String getAccountID();

    String getName();

    ArrayList<String> getDaasNames();

    void serializeMonitor();

    void startMonitor(long startMilli);

    void stopMonitor();

    @Override
    void execute(boolean shouldTest);

    void setPrimary(boolean isPrimary);

    void registerMonitorStatusListener(IMonitorStatusListener listener);

    void unregisterMonitorStatusListener(IMonitorStatusListener listener);

    void clearMonitorStatusListeners();

    IMonitorStatus getMonitorStatus();

    void resetMonitor(ICredentials credentials);

    ICredentials getMonitorCredentials();

    void setDataAfterActivation(ExtraParams extraParams);

    void authorizationValid();

    void authorizationEnded();

}
