/*
 * Read-only view of an OSP monitor's status: login state with extra info, the data acquisition
 * result and time, and counts of failed acquisitions and silent logins.
 */
package com.quataza.monitor.monitors.ospmonitor;

import com.quataza.monitor.monitors.IMonitorStatus;

public interface IOspMonitorStatus extends IMonitorStatus {

    public int getFailedAcquireDataCount();

    public IOspMonitorStatus$AcquireDataStatus getAcquiringDataStatus();

    public long getLastAcquiringDataTime();

    public IOspMonitorStatus$LoginStatus getLoginStatus();
    
    public String getLoginStatusInfo();

	public int getFailedSilentLoginCount();


}
