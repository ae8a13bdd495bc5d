package com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatusListener;

/**
 * Listener for status changes on a card monitor; the statusVals snapshot may be null, in which
 * case only the current status is available.
 */
public interface ICardProtectorMonitorStatusListener extends IMonitorStatusListener {
    /**
     * Callback to notify about changed in monitor status.
     *
     * @param monitorKey the unique key that identifies the monitor
     * @param status     up-to-date value of status
     * @param statusVals if not null, it is a snapshot of the status fields before the update.
     */
    void statusChanged(MonitorKey monitorKey, ICardProtectorMonitorStatus status, ICardProtectorMonitorStatus.ICardGuardProtectorStatusValues statusVals);
}
