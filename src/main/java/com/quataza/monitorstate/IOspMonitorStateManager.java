/*
 * Extends the specialist manager marker with a training-period alarm flag, last scan time, user
 * name and two alleged-event timestamps.
 */
package com.quataza.monitorstate;

public interface IOspMonitorStateManager extends ISpecialistMonitorStateManager {

    public void setTrainingPeriodAlarm(boolean hasAlarm);

    public boolean hasTrainingPeriodAlarm();

    public void setLastScanTime(long newTime);

    public String getUserName();

    public long getLastAllegedAppApprovalTime();

    public long getLastAllegedPasswordChangeTime();
}
