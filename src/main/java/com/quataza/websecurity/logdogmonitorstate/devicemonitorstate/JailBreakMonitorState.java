/*
 * Device monitor state whose account summary is a GenericDeviceMonitorSummaryData. The base class
 * reads it through getAccountSummary for view status, alert handling and summary updates.
 */
package com.quataza.websecurity.logdogmonitorstate.devicemonitorstate;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.GenericDeviceMonitorSummaryData;

public class JailBreakMonitorState extends DeviceMonitorState{

    public JailBreakMonitorState(MonitorKey monitorKey) {
        super(monitorKey);
        mMonitorSummaryData = new GenericDeviceMonitorSummaryData();
    }

    @Override
    public IAccountSummary getAccountSummary() {
        return mMonitorSummaryData;
    }

    @SerializedName("summary_data")
    protected GenericDeviceMonitorSummaryData mMonitorSummaryData;
}
