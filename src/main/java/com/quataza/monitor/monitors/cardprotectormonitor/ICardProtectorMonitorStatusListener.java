/*
 * Callback for card protector status changes; it receives the monitor id, the live status and a
 * snapshot taken before the change.
 */
package com.quataza.monitor.monitors.cardprotectormonitor;

import com.quataza.monitor.monitors.IMonitorStatusListener;
import com.quataza.monitorstate.MonitorId;

public interface ICardProtectorMonitorStatusListener extends IMonitorStatusListener
{
	void statusChanged(MonitorId monitorId, ICardProtectorMonitorStatus monitorStatus, ICardProtectorMonitorStatus.ICardGuardProtectorStatusValues statusValuesBeforeChange);
}
