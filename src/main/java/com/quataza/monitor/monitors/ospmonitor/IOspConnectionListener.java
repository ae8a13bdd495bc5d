/*
 * Callbacks for detecting two-factor use and for the end of the two OSP login flows.
 */
package com.quataza.monitor.monitors.ospmonitor;

public interface IOspConnectionListener {
	public void onTwoFaUsageDetermined(boolean is2faUsed);
	public void onOspConnectionProtectOspLoginDone();
	public void onOspConnectionLoginDone();
}
