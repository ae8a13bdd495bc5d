/*
 * Keeps the persisted state of a data-breach monitor whose name the constructor sets to
 * Providers.DATA_BREACHES, with the account id and an email taken from its arguments. setStatus
 * maps a status object onto the run flag, last scan time and a pause reason.
 * updateMonitorAccountSummaryData refreshes the summary on a background task. setAccountSummary
 * and setAlertHandle change it and save the whole object as JSON to MonitorStatePref. Saved keys
 * join "active_monitors_state_", the name and the account id.
 */
package com.quataza.websecurity.logdogmonitorstate;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.DataBreachMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.IDataBreachMonitorStatus;
import com.quataza.websecurity.logdogmonitorstate.accountdata.DataBreachMonitorSummaryData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;
import com.quataza.websecurity.logdogmonitorstate.api.GetMonitorAccountSummary;

import org.json.JSONObject;

public class DataBreachMonitorState implements IMonitorState {

    @SerializedName("name")
    private String mMonitorName;
    @SerializedName("account_id")
    private String mMonitorAccountId;
    @SerializedName("email")
    private String mMonitorEmail;
    @SerializedName("is_running")
    private boolean mIsRunning;
    /**
     * Null until setStatus first runs; the constructor leaves it unset.
     */
    @SerializedName("pause_reason_enum")
    private MonitorStatePauseReason monitorStatePauseReason;
    @SerializedName("user_name")
    private String mMonitorUserName;
    @SerializedName("monitor_start_time")
    private long mStartTimeMilli;
    @SerializedName("monitor_last_scan")
    private long mLastScanMilli;
    @SerializedName("monitor_last_account_summary_update")
    private long mLastAccountSummaryUpdateDateMilli;
    /**
     * Two minutes in milliseconds; being static, it is not part of the JSON.
     */
    public static final long ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL = 2 * 60 * 1000L;
    @SerializedName("summary_data")
    private DataBreachMonitorSummaryData mMonitorSummaryData;
    @SerializedName("primary_account")
    private boolean mIsPrimaryAccount;

    /**
     * The second argument becomes the stored email; the state starts running and not primary, with
     * scan and summary times at 0, so the summary counts as stale at once.
     */
    public DataBreachMonitorState(String accountId, String secondName) {
        this.mMonitorName = Providers.DATA_BREACHES;
        this.mMonitorAccountId = accountId;
        this.mMonitorEmail = secondName;
        this.mStartTimeMilli = System.currentTimeMillis();
        this.mIsRunning = true;
        this.mLastScanMilli = 0;
        this.mLastAccountSummaryUpdateDateMilli = 0;
        this.mMonitorSummaryData = new DataBreachMonitorSummaryData();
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
    public IAccountSummary getAccountSummary() {
        return mMonitorSummaryData;
    }

    /**
     * Synchronized, like the card monitor; it runs from the background task too.
     */
    @Override
    public synchronized void setAccountSummary(JSONObject jsonObject) {
        mMonitorSummaryData.setAccountSummaryData(jsonObject);
        mLastAccountSummaryUpdateDateMilli = System.currentTimeMillis();
        serializeMonitor();
    }


    @Override
    public MonitorStateManager.MonitorViewStatus getMonitorViewStatus() {
        // Non-primary accounts without permission for this monitor name are reported NOT_AUTHORIZE
        // before anything else.
        if (!isPrimaryAccount()) {
            if (!MonitorStateManager.getInstance().getAuthorization().canUseMonitor(getMonitorStateName())) {
                return MonitorStateManager.MonitorViewStatus.NOT_AUTHORIZE;
            }
        }
        // The run flag wins over alerts here: a paused monitor shows PAUSED even with active
        // alerts, the reverse of the card monitor's order.
        if (!mIsRunning) {
            return MonitorStateManager.MonitorViewStatus.PAUSED;
        }
        if (mMonitorSummaryData != null
                && mMonitorSummaryData.getMonitorActiveAlerts() > 0) {
            return MonitorStateManager.MonitorViewStatus.FIX_NOW;
        }

        return MonitorStateManager.MonitorViewStatus.PROTECTED;
    }


    @Override
    public MonitorStatePauseReason getMonitorViewStatusReason() {
        return monitorStatePauseReason;
    }

    @Override
    public boolean isAccountSummaryStillValid() {
        // With an update at 500,000 ms the summary is valid until the clock reaches 620,000 ms;
        // the initial 0 makes it invalid from the start.
        return (mLastAccountSummaryUpdateDateMilli + ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL >
                System.currentTimeMillis());
    }

    /**
     * Throws ClassCastException unless given a DataBreachMonitorStatus; the new values are kept in
     * memory until serializeMonitor runs.
     */
    @Override
    public void setStatus(IMonitorStatus monitorStatus, IMonitorStatus specialistMonitorStatus) {
        DataBreachMonitorStatus dataBreachMonitorStatus = (DataBreachMonitorStatus) monitorStatus;

        mLastScanMilli = dataBreachMonitorStatus.getLastAcquiringDataTime();
        mIsRunning = dataBreachMonitorStatus.isOn();
        // Either no error or fewer than three failures keeps the reason EMPTY: an error with 2
        // failures still gives EMPTY, while an error with 3 failures gives ERRORS.
        if (dataBreachMonitorStatus.getAcquiringDataStatus() == IDataBreachMonitorStatus.AcquireDataStatus.NO_ERROR ||
                dataBreachMonitorStatus.getFailedAcquireDataCount() < 3) {
            monitorStatePauseReason = MonitorStatePauseReason.EMPTY;
        } else {
            //after 3 or more failed data acquisitions the state reports errors
            monitorStatePauseReason = MonitorStatePauseReason.ERRORS;
        }
    }

    @Override
    public synchronized void serializeMonitor() {
        String objectString;
        Gson gson = new Gson();
        // Gson writes all non-static, non-transient fields, nested summary data included, under
        // their @SerializedName keys.
        objectString = gson.toJson(this);
        MonitorStatePref.getInstance().setPrefString("active_monitors_state_" + mMonitorName + mMonitorAccountId, objectString);

    }

    @Override
    public void setPrimaryAccount(boolean primaryAccount) {
        mIsPrimaryAccount = primaryAccount;
    }

    @Override
    public boolean isPrimaryAccount() {
        return mIsPrimaryAccount;
    }

    @Override
    public void updateMonitorAccountSummaryData(CallbackTask.Callback<Integer> callback) {
        new CallbackTask<Integer>(callback) {
            @Override
            protected Pair<Integer, Exception> doInBackground(Void... params) {
                // Unlike the card monitor, the fetch is keyed only by name and account id, with no
                // country code.
                GetMonitorAccountSummary getMonitorAccountSummary =
                        new GetMonitorAccountSummary(getMonitorStateName(), getMonitorStateAccountId());
                getMonitorAccountSummary.call();
                if (getMonitorAccountSummary.isResultCodeOk()
                        && getMonitorAccountSummary.getResult() != null) {
                    // Only an OK code with a non-null result stores and saves the summary and
                    // refreshes its timestamp.
                    setAccountSummary(getMonitorAccountSummary.getResult());
                }
                // The result code goes back to the task in every case, with a null exception.
                return new Pair<Integer, Exception>
                        (getMonitorAccountSummary.getResultCode(), null);
            }
        }.execute();
    }

    @Override
    public synchronized boolean setAlertHandle(String alertId, MonitorStateManager.AlertHandleReason alertHandleReason, long delayInMilli, IHandleAlertExtraData handleAlertExtraData) {
        boolean res;
        // A MonitorKey is rebuilt from the stored name and account id to pass to the summary's
        // handler.
        MonitorKey monitorKey = new MonitorKey(mMonitorName, mMonitorAccountId);
        res = mMonitorSummaryData.setAlertHandle(monitorKey, alertId, alertHandleReason, delayInMilli, handleAlertExtraData);
        // Saved regardless of the returned result.
        serializeMonitor();
        return res;
    }

    @Override
    public void postActivationInit() {

    }

    @Override
    public long getLastScanMilli() {
        return mLastScanMilli;
    }

    /**
     * Returns the value given as the constructor's second argument.
     */
    public String getMonitorEmail() {
        return mMonitorEmail;
    }
}
