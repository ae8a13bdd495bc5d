/*
 * Credentials contract for card data, with get, set and clear operations on it.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

public interface ICardProtectorData extends ICredentials {
    CardProtectorData getCardGuardData();
    void setCardGuardData(CardProtectorData cardGuardData);
    void clearCardGuardData();
}
