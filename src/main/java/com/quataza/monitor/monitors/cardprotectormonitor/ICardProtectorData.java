/*
 * Credentials interface offering get, set and clear operations on a CardProtectorData value.
 */
package com.quataza.monitor.monitors.cardprotectormonitor;

import com.quataza.monitor.monitors.ICredentials;

public interface ICardProtectorData extends ICredentials {
    void clearCardGuardData();

    CardProtectorData getCardGuardData();

    void setCardGuardData(CardProtectorData cardProtectorData);
}
