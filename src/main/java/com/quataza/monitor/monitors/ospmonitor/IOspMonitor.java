/*
 * Monitor of an OSP account that exposes its connection, its credentials and whether two-factor
 * accounts skip auto-login.
 */
package com.quataza.monitor.monitors.ospmonitor;

import com.quataza.monitor.monitors.IMonitoring;

public interface IOspMonitor extends IMonitoring {

	public IOspConnection getConnection();

	public OspCredentials getOspCredentials();
	
	public boolean avoidAutoLoginForTwoFa();
	
}
