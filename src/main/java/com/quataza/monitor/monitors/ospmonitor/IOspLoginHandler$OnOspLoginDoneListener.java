/*
 * Notified when an OSP login finishes, with whether two-factor usage was determined.
 */
package com.quataza.monitor.monitors.ospmonitor;

public interface IOspLoginHandler$OnOspLoginDoneListener {
	public void onOspLoginDone(boolean is2faUsageDetermined);
}
