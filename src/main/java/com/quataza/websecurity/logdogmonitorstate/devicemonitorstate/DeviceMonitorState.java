/*
 * Holds the saved state of one device monitor, known by its monitor name and account id, and turns
 * it into a view status for display. Subclasses supply the account summary object. This class
 * updates that object from the server in a background task or from JSON, and records when it last
 * did so. After each summary or alert change it saves the whole object, subclass fields included,
 * as Gson JSON in MonitorStatePref. Status reports from the running monitor set the running flag,
 * the last scan time and the pause reason.
 */
package com.quataza.websecurity.logdogmonitorstate.devicemonitorstate;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.DeviceMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.IDeviceMonitorStatus;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStatePref;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;
import com.quataza.websecurity.logdogmonitorstate.api.GetMonitorAccountSummary;

import org.json.JSONObject;

public abstract class DeviceMonitorState implements IMonitorState {

    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000), used by isAccountSummaryStillValid.
     */
    public static final long ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL = 2 * 60 * 1000;

    public DeviceMonitorState(MonitorKey monitorKey){
        mMonitorName = monitorKey.getMonitorName();
        mMonitorAccountId = monitorKey.getAccountId();
        mStartTimeMilli = System.currentTimeMillis();
        mIsRunning = true;
        mLastScanMilli = 0;
        // An update time of zero means isAccountSummaryStillValid reports false until a summary is
        // stored.
        mLastAccountSummaryUpdateDateMilli = 0;
        mIsPrimaryAccount = false;
    }

    @Override
    public String getMonitorStateName() {
        return mMonitorName;
    }

    @Override
    public String getMonitorStateAccountId() {
        return mMonitorAccountId;
    }

    @Override
    public long getMonitorStateStartTime() {
        return mStartTimeMilli;
    }

    @Override
    public boolean isMonitorStateRunning() {
        return mIsRunning;
    }

    @Override
    public MonitorStateManager.MonitorViewStatus getMonitorViewStatus() {
        MonitorStateManager.MonitorViewStatus status;
        // Paused wins over any alerts. When running, at least one active alert gives FIX_NOW, and
        // a missing summary or zero alerts gives PROTECTED.
        if(!mIsRunning){
            status = MonitorStateManager.MonitorViewStatus.PAUSED;
        }else {
            if(getAccountSummary() != null && getAccountSummary().getMonitorActiveAlerts() > 0){
                status = MonitorStateManager.MonitorViewStatus.FIX_NOW;
            }else{
                status = MonitorStateManager.MonitorViewStatus.PROTECTED;
            }
        }
        return status;
    }

    @Override
    public IMonitorState.MonitorStatePauseReason getMonitorViewStatusReason() {
        // Null until setStatus has run once, since the constructor does not set it.
        return monitorStatePauseReason;
    }

    @Override
    public abstract IAccountSummary getAccountSummary();

    @Override
    public void setPrimaryAccount(boolean value){ mIsPrimaryAccount = value; }

    @Override
    public boolean isPrimaryAccount(){ return mIsPrimaryAccount; }

    @Override
    public synchronized void setAccountSummary(JSONObject jsonObject) {
        // Needs a non-null subclass summary. The update time is stamped and the state saved only
        // after the data has been applied.
        getAccountSummary().setAccountSummaryData(jsonObject);
        mLastAccountSummaryUpdateDateMilli = System.currentTimeMillis();
        serializeMonitor();
    }

    @Override
    public synchronized boolean setAlertHandle(String alertLabel, MonitorStateManager.AlertHandleReason reason, long alertId, IHandleAlertExtraData extraData) {
        MonitorKey monitorKey = new MonitorKey(mMonitorName, mMonitorAccountId);
        boolean res = getAccountSummary().setAlertHandle(monitorKey, alertLabel, reason, alertId, extraData);
        serializeMonitor();
        return res;
    }

    @Override
    public boolean isAccountSummaryStillValid() {
        // Valid for 120000 ms after the last stored summary: a summary stored at t=1000 is valid
        // while now < 121000.
        return mLastAccountSummaryUpdateDateMilli + ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL > System.currentTimeMillis();
    }

    @Override
    public void postActivationInit() {

    }

    @Override
    public synchronized void serializeMonitor() {
        // toJson(this) uses the runtime class, so subclass fields such as summary_data are written
        // alongside the base fields under their SerializedName keys.
        Gson gson = new Gson();
        String str = gson.toJson(this);
        // The key is the prefix followed directly by the name and the account id, with no
        // separator, so name A and account 7 give active_monitors_state_A7.
        MonitorStatePref.getInstance().setPrefString("active_monitors_state_"+mMonitorName+mMonitorAccountId, str);
    }

    @Override
    public void updateMonitorAccountSummaryData(CallbackTask.Callback<Integer> callback){
        CallbackTask<Integer> task = new CallbackTask<Integer>(callback) {
            @Override
            protected Pair<Integer, Exception> doInBackground(Void... params) {
                // Runs on the task's background thread. The summary is stored and saved only when
                // the result code is OK and a body came back; otherwise nothing is stored, and the
                // result code still goes to the callback.
                GetMonitorAccountSummary getAccountSummary = new GetMonitorAccountSummary(
                        getMonitorStateName(),getMonitorStateAccountId());
                getAccountSummary.call();
                if(getAccountSummary.isResultCodeOk() && getAccountSummary.getResult() != null){
                    setAccountSummary(getAccountSummary.getResult());
                }
                return new Pair<>(getAccountSummary.getResultCode(), null);
            }
        };

        task.execute();
    }

    @Override
    public void setStatus(IMonitorStatus status, IMonitorStatus prevStatus){
        // The cast needs a DeviceMonitorStatus, and any other IMonitorStatus raises
        // ClassCastException. prevStatus is not used here.
        DeviceMonitorStatus deviceMonitorStatus = (DeviceMonitorStatus)status;
        mLastScanMilli = deviceMonitorStatus.getLastAcquiringDataTime();
        mIsRunning = deviceMonitorStatus.isOn();
        // repeated failures to acquire data pause the monitor with an error reason
        if (deviceMonitorStatus.getAcquiringDataStatus() == IDeviceMonitorStatus.AcquireDataStatus.FAIL &&
                deviceMonitorStatus.getFailedAcquireDataCount() >= 3) {
            // For example, FAIL with a count of 2 still gives EMPTY and FAIL with a count of 3
            // gives ERRORS. Any other status sets the reason back to EMPTY.
            monitorStatePauseReason = MonitorStatePauseReason.ERRORS;
        } else {
            monitorStatePauseReason = MonitorStatePauseReason.EMPTY;
        }
    }

    @Override
    public long getLastScanMilli() {
        return mLastScanMilli;
    }

    @SerializedName("pause_reason_enum")
    protected MonitorStatePauseReason monitorStatePauseReason;

    @SerializedName("name")
    private String mMonitorName;
    @SerializedName("account_id")
    private String mMonitorAccountId;
    @SerializedName("monitor_start_time")
    private long mStartTimeMilli;
    @SerializedName("is_running")
    protected boolean mIsRunning;
    @SerializedName("monitor_last_scan")
    private long mLastScanMilli;
    @SerializedName("monitor_last_account_summary_update")
    private long mLastAccountSummaryUpdateDateMilli;
    @SerializedName("primary_account")
    private boolean mIsPrimaryAccount;
}
