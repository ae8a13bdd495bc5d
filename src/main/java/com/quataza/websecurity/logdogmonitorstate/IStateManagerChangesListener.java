package com.quataza.websecurity.logdogmonitorstate;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;

public interface IStateManagerChangesListener {
    /**
     * Give a hook to the application, so when a new monitor was added, the application may do further things with it
     *
     * @param monitorKey - the monitor key of the added monitor.
     */
    public void addedNewMonitor(MonitorKey monitorKey);

    /**
     * Give a hook to the application, so when a monitor was removed, the application may do further things related to it
     *
     * @param monitorKey - monitor key of the removed monitor.
     */
    public void removedMonitor(MonitorKey monitorKey);

    /**
     * called right after the monitor was created/recreated so the monitor will know
     * whether it is in training period or not.
     *
     * @param monitorKey - The monitor key of the new/existing monitor.
     * @return - true if the monitor is still in training period.
     */
    public boolean handleTrainingPeriodAlarmForMonitor(MonitorKey monitorKey);
}
