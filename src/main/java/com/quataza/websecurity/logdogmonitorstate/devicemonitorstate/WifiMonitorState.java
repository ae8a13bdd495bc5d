/*
 * Device monitor state backed by WifiMonitorSummaryData, with an extra service-disabled view
 * status. A NOT_PROTECTED report from the monitor stops the state with reason SERVICE_DISABLED.
 * getMonitorViewStatus turns that pair into SERVICE_DISABLED instead of the base PAUSED.
 */
package com.quataza.websecurity.logdogmonitorstate.devicemonitorstate;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.DeviceMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.IDeviceMonitorStatus;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.wifi.WifiMonitorSummaryData;

public class WifiMonitorState extends DeviceMonitorState{

    public WifiMonitorState(MonitorKey monitorKey) {
        super(monitorKey);
        mMonitorSummaryData = new WifiMonitorSummaryData();
    }

    @Override
    public IAccountSummary getAccountSummary() {
        return mMonitorSummaryData;
    }

    @Override
    public void setStatus(IMonitorStatus status,IMonitorStatus prevStatus) {
        // Must run before the check below, because the base method sets the running flag and pause
        // reason from the same status and would undo the override if called afterwards.
        super.setStatus(status, prevStatus);
        DeviceMonitorStatus deviceMonitorStatus = (DeviceMonitorStatus)status;
        IDeviceMonitorStatus.AcquireDataStatus aqState = deviceMonitorStatus.getAcquiringDataStatus();
        if(aqState == IDeviceMonitorStatus.AcquireDataStatus.NOT_PROTECTED){
            mIsRunning = false;
            monitorStatePauseReason = MonitorStatePauseReason.SERVICE_DISABLED;
        }
    }

    @Override
    public MonitorStateManager.MonitorViewStatus getMonitorViewStatus() {
        MonitorStateManager.MonitorViewStatus status = super.getMonitorViewStatus();
        // A stop for any other reason, such as ERRORS after repeated failures, keeps the PAUSED
        // result from the base class.
        if(!mIsRunning && monitorStatePauseReason== MonitorStatePauseReason.SERVICE_DISABLED){
            status = MonitorStateManager.MonitorViewStatus.SERVICE_DISABLED;
        }
        return status;
    }

    @SerializedName("summary_data")
    protected WifiMonitorSummaryData mMonitorSummaryData;
}
