package com.quataza.websecurity.logdogmonitorstate;

/**
 * A special manager that used for the OSP monitor. In case the OSP monitor add some extra functionality, we add also new interface
 * that derived from ISpecialistMonitorStateManager, to allow a common interface for any specialized monitor state manager.
 */

public interface IOspMonitorStateManager extends ISpecialistMonitorStateManager {
    /**
     * Time of the most recent MANAGE_APP handle, or 0 if none.
     */
    public long getLastAllegedAppApprovalTime();

    /**
     * Time of the most recent CHANGED_PASSWORD handle, or 0 if none.
     */
    public long getLastAllegedPasswordChangeTime();

    public String getUserName();

    public void setTrainingPeriodAlarm(boolean activated);

    public boolean hasTrainingPeriodAlarm();

    /**
     * Overrides the time set by the last status update. It is not persisted until serializeMonitor
     * runs.
     */
    public void setLastScanTime(long lastScanMilli);
}
