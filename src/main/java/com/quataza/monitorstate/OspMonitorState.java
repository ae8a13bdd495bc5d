/*
 * Keeps the persisted state of one account-based monitor, identified by monitor name plus account
 * id, and derives its on-screen status from it. Status reports arrive through setStatus, which
 * records the last scan and builds the reason text. Alert data lives in an account summary that is
 * refreshed in the background from a fetcher. Changes are written by serializeMonitor as Gson JSON
 * into Prefs, so the SerializedName keys on the fields are the stored format. postActivationInit
 * runs after activation to set up the local alarm and start the monitor.
 */
package com.quataza.monitorstate;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.quataza.App;
import com.quataza.Prefs;
import com.quataza.a.a.AccountSummaryFetcher;
import com.quataza.utils.CallbackAsyncTask;
import com.quataza.utils.ResultCallback;
import com.quataza.monitor.monitors.IMonitorStatus;
import com.quataza.monitor.monitors.ospmonitor.IOspMonitorStatus;
import com.quataza.monitor.monitors.ospmonitor.OspMonitorStatus;
import com.quataza.monitorstate.MonitorStateManager.AlertHandleReason;
import com.quataza.monitorstate.MonitorStateManager.MonitorViewStatus;
import com.quataza.monitorstate.accountdata.IAccountSummary;
import com.quataza.monitorstate.accountdata.OspMonitorAccountSummaryData;
import com.quataza.notifications.localnotifications.LocalNotificationHelper;
import com.quataza.websecurity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OspMonitorState implements IMonitorState, IOspMonitorStateManager {
    /**
     * 120 * 1000 ms is two minutes; after that isAccountSummaryStillValid reports false.
     */
    public static final long ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL = 120 * 1000;

    @SerializedName("name")
    private String mMonitorName;
    @SerializedName("account_id")
    private String mMonitorAccountId;
    @SerializedName("user_name")
    private String mMonitorUserName;

    @SerializedName("is_running")
    private boolean isRunning;
    @SerializedName("pause_reason")
    private String pauseReason;

    @SerializedName("monitor_start_time")
    private long startTimeMilli;
    @SerializedName("monitor_last_scan")
    private long lastScanMilli;
    @SerializedName("monitor_last_account_summary_update")
    private long lastAccountSummaryUpdateDateMilli;
    @SerializedName("monitor_last_change_password")
    private long lastChangePasswordUpdateDateMilli;
    @SerializedName("monitor_last_app_approval")
    private long lastAllegedAppApprovalTime;
    @SerializedName("is_training_period_alarm_activated")
    private boolean isTrainingPeriodAlarmActivated;

    @SerializedName("account_summary_data")
    private OspMonitorAccountSummaryData mMonitorAccountSummaryData;
    @SerializedName("primary_account")
    private boolean primaryAccount;


    /**
     * A new state starts running with an empty pause reason and a start time of now. Every other
     * timestamp starts at zero, meaning the event has not happened yet. The account stays
     * non-primary until setPrimaryAccount is called.
     */
    public OspMonitorState(MonitorId monitorId, String monitorUserName) {
        mMonitorName = monitorId.getMonitorName();
        mMonitorAccountId = monitorId.getAccountID();
        mMonitorUserName = monitorUserName;
        isRunning = true;
        pauseReason = "";
        startTimeMilli = System.currentTimeMillis();
        lastScanMilli = 0;
        lastAccountSummaryUpdateDateMilli = 0;
        lastChangePasswordUpdateDateMilli = 0;
        lastAllegedAppApprovalTime = 0;
        isTrainingPeriodAlarmActivated = false;
        mMonitorAccountSummaryData = new OspMonitorAccountSummaryData();
        primaryAccount = false;
    }

    public String getMonitorUserName() {
        return mMonitorUserName;
    }

    @Override
    public long getMonitorStateStartTime() {
        return startTimeMilli;
    }

    public long getMonitorLastScan(){
        return lastScanMilli;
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
    public boolean isMonitorStateRunning() {
        return isRunning;
    }

    @Override
    public IAccountSummary getAccountSummary() {
        return mMonitorAccountSummaryData;
    }

    @Override
    public void setAccountSummary(JSONObject account_summary) {
        mMonitorAccountSummaryData.setAccountSummaryData(account_summary);
        lastAccountSummaryUpdateDateMilli = System.currentTimeMillis();
    }

    /**
     * The monitor-setting check comes first, so a non-primary account whose setting is disabled
     * shows PAUSED even with open alerts. Otherwise any active alert gives FIX_NOW even when the
     * monitor is stopped. For example, 2 undismissed alerts with isRunning false yield FIX_NOW,
     * while 0 alerts with isRunning false yield PAUSED.
     */
    @Override
    public MonitorViewStatus getMonitorViewStatus() {
        MonitorViewStatus status;
        String monitorSettingAccount = App.getMonitorsManager().getMonitorSetting(mMonitorName);
        if(!this.isPrimaryAccount() && !App.getMonitorsManager().isMonitorEnabled(monitorSettingAccount)){
            status = MonitorViewStatus.PAUSED;
        } else {
            if (mMonitorAccountSummaryData != null &&
                    mMonitorAccountSummaryData.getMonitorActiveAlerts() > 0) {
                status = MonitorViewStatus.FIX_NOW;
            } else if(!isRunning){
                status = MonitorViewStatus.PAUSED;
            } else {
                status = MonitorViewStatus.PROTECTED;
            }
        }
        return status;
    }

    @Override
    public String getMonitorViewStatusReason() {
        return pauseReason;
    }

    public ISpecialistMonitorStateManager getSpecialistMonitorManager() {
        return null;
    }

    /**
     * True only for strictly less than two minutes after the last setAccountSummary. With the
     * initial value 0 it is false.
     */
    @Override
    public boolean isAccountSummaryStillValid() {
        return (lastAccountSummaryUpdateDateMilli + ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL) > System.currentTimeMillis();
    }

    /**
     * status must be an OspMonitorStatus, or the cast throws ClassCastException. The reason text
     * follows a priority. An expired session wins first, then a data error that has failed at
     * least 3 times. Otherwise the last scan time is shown, so an error with 2 failures still
     * shows the scan time.
     */
    @Override
    public void setStatus(IMonitorStatus status) {
        OspMonitorStatus ospMonitorStatus = (OspMonitorStatus) status;
        lastScanMilli = ospMonitorStatus.getLastAcquiringDataTime();
        isRunning = ospMonitorStatus.isOn();
        if (ospMonitorStatus.getLoginStatus() == IOspMonitorStatus.LoginStatus.SESSION_EXPIRED) {
            pauseReason = App.getContext().getResources().getString(R.string.session_expired);
        } else if (ospMonitorStatus.getAcquiringDataStatus() != IOspMonitorStatus.AcquireDataStatus.NO_ERROR &&
                ospMonitorStatus.getFailedAcquireDataCount() >= 3) {
            pauseReason = App.getContext().getResources().getString(R.string.scan_error);
        } else {
            // A lastScanMilli of 0 means no scan yet, so the reason is left empty instead of
            // showing a time near the epoch.
            String formattedDate = "";
            if (lastScanMilli != 0) {
                Date date = new Date(lastScanMilli);
                // Month-day-year with a 12-hour clock and AM/PM marker, in the device default
                // locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy, h:mm a");
                formattedDate = sdf.format(date);
            }
            if (!TextUtils.isEmpty(formattedDate)) {
                pauseReason = App.getContext().getResources().getString(R.string.scanned_on) + " " + formattedDate;
            } else {
                pauseReason = "";
            }
        }
    }

    @Override
    public void serializeMonitor() {
        // Gson writes every non-transient field, including the nested account summary and its
        // alerts, as one string.
        String serializedMonitor = new Gson().toJson(this);
        // Name and account id are joined with no separator into the key. Each monitor-account pair
        // therefore has its own entry, and each call overwrites that pair's earlier value.
        Prefs.putString("active_monitors_state_" + mMonitorName + mMonitorAccountId, serializedMonitor);
    }

    @Override
    public long getLastAllegedPasswordChangeTime() {
        return lastChangePasswordUpdateDateMilli;
    }

    public synchronized void setLastAllegedPasswordChangeTime(long date) {
        lastChangePasswordUpdateDateMilli = date;
    }

    @Override
    public String getUserName() {
        return mMonitorUserName;
    }

    @Override
    public long getLastAllegedAppApprovalTime() {
        return lastAllegedAppApprovalTime;
    }

    public void setLastAllegedAppApprovalTime(long date) {
        lastAllegedAppApprovalTime = date;
    }

    @Override
    public synchronized void setTrainingPeriodAlarm(boolean isTrainingPeriodAlarmActivated) {
            this.isTrainingPeriodAlarmActivated = isTrainingPeriodAlarmActivated;
    }

    @Override
    public boolean hasTrainingPeriodAlarm() {
        return isTrainingPeriodAlarmActivated;
    }

    @Override
    public void setLastScanTime(long lastScanTime) {
        lastScanMilli = lastScanTime;
    }

    @Override
    public void setPrimaryAccount() {
        primaryAccount = true;
    }

    @Override
    public boolean isPrimaryAccount() {
        return primaryAccount;
    }

    /**
     * The fetch runs in doInBackground of a CallbackAsyncTask, and the fetcher's result code
     * reaches callback with a null exception. The summary is stored and persisted only when the
     * fetch yields one. A fetch without a summary therefore keeps the old summary and its update
     * time.
     */
    @Override
    public void updateMonitorAccountSummaryData(ResultCallback<Integer> callback) {
        new CallbackAsyncTask<Integer>(callback){
            @Override
            protected Pair<Integer, Exception> doInBackground(Void... params) {
                AccountSummaryFetcher fetcher = new AccountSummaryFetcher(App.getContext(), getMonitorStateName(), getMonitorStateAccountId());
                fetcher.fetch();
                if (fetcher.getSummary() != null) {
                    setAccountSummary(fetcher.getSummary());
                    serializeMonitor();
                }
                return new Pair<>(fetcher.getResultCode(), null);
            }
        }.execute();
    }

    /**
     * The summary applies the handle first. A changed password or a managed app also records
     * timeMilli as the alleged change or approval time. State is persisted for every reason.
     */
    @Override
    public void setAlertHandle(String alertId, AlertHandleReason closeReason, long timeMilli)
    {
        getAccountSummary().setAlertHandle(alertId,closeReason,timeMilli);
        if (closeReason == AlertHandleReason.CHANGED_PASSWORD) {
            setLastAllegedPasswordChangeTime(timeMilli);
        } else if (closeReason == AlertHandleReason.MANAGE_APP) {
            setLastAllegedAppApprovalTime(timeMilli);
        }
        serializeMonitor();
    }

    /**
     * If no alarm is scheduled yet, one is scheduled for now and this state records that it set
     * the training-period alarm; otherwise the flag is cleared. The monitor is then started
     * through the state manager under an id rebuilt from this state's name and account id.
     */
    @Override
    public void postActivationInit(){
        if(!LocalNotificationHelper.isAlarmScheduled(App.getContext())) {
            LocalNotificationHelper.scheduleAlarm(App.getContext(), System.currentTimeMillis(), this.getMonitorStateName(), this.getMonitorStateAccountId());
            setTrainingPeriodAlarm(true);
        }
        else{
            setTrainingPeriodAlarm(false);
        }
        App app = (App) App.getContext();
        App.getMonitorStateManager().startMonitor(new MonitorId(getMonitorStateName(), getMonitorStateAccountId()));
    }
}
