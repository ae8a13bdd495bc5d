/*
 * A monitor contract extended with read and write access to its CardProtectorData card details.
 */
package com.quataza.monitor.monitors.cardprotectormonitor;

import com.quataza.monitor.monitors.IMonitoring;

public interface ICardProtectorMonitor extends IMonitoring {
    CardProtectorData getCardGuardData();

    void setCardGuardData(CardProtectorData cardProtectorData);
}
