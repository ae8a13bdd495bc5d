/*
 * Declares starting and cancelling DAA alarms, one at a time or all together, and recording last
 * alarm times.
 */
package com.quataza.monitor.monitors.daa;

public interface IDaaAlarmManager {

    void startDaaAlarm(IDaa daa, long delay);
    void cancelServiceAlarm(IDaa daa);

    void startDaaAlarms(long delay);
    void stopDaaAlarms();

    void setLastAlarmTime(String daaName, long alarmInterval);

}
