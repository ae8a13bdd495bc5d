/*
 * Adds reading and replacing a monitor's card data to the general monitoring contract.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor;

import com.quataza.websecurity.logdogmonitoring.monitors.IMonitoring;

public interface ICardProtectorMonitor extends IMonitoring {
    CardProtectorData getCardGuardData();
    void setCardGuardData(CardProtectorData data);

}
