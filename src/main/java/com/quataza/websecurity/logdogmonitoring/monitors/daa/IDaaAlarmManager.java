/*
 * Declares how DAA alarms are started with a delay, stopped, cancelled and time-stamped by name.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.daa;

public interface IDaaAlarmManager {
	
	public void startDaaAlarm(IDaa iDaa, long delay);
	
	public void startDaaAlarms(long delay);
	
	public void stopDaaAlarms();
	
	public void cancelServiceAlarm(IDaa iDaa);

    public void setLastAlarmTime(String iDaaName, long alarm);
	
}
