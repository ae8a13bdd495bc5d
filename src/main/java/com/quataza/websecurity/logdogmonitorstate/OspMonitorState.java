/*
 * Holds the saved state of one monitored OSP account and also implements IOspMonitorStateManager
 * for it. Gson serializes the whole object, including the account summary, into MonitorStatePref
 * under the prefix plus monitor name plus account id, and MonitorStateFactory restores it from
 * that key. setStatus takes monitor status updates, a background task refreshes the summary, and
 * handled alerts update the summary and the alleged password-change or app-approval times. Only
 * setAccountSummary and setAlertHandle save the object themselves. After setStatus or the plain
 * setters, a caller must call serializeMonitor to store the change.
 */
package com.quataza.websecurity.logdogmonitorstate;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.IOspMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspMonitorStatus;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAccountSummaryData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;
import com.quataza.websecurity.logdogmonitorstate.api.GetMonitorAccountSummary;

import org.json.JSONObject;

public class OspMonitorState implements IMonitorState, IOspMonitorStateManager {

    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000). isAccountSummaryStillValid treats a
     * summary younger than this as fresh.
     */
    public static final long ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL = 1000 * 60 * 2;

    //
    // Persistent state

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

    /**
     * The constructor does not set this field, so a new state reports null here until the first
     * setStatus call.
     */
    @SerializedName("pause_reason_enum")
    private IMonitorState.MonitorStatePauseReason monitorStatePauseReason;

    /*
            The time when the monitor started scanning.
         */
    @SerializedName("monitor_start_time")
    private long startTimeMilli;

    /*
    The last scan time.
     */
    @SerializedName("monitor_last_scan")
    private long lastScanMilli;

    /*
    The last time the account summary was updated
     */
    @SerializedName("monitor_last_account_summary_update")
    private long lastAccountSummaryUpdateDateMilli;

    /*
     The last time when the user said that he had been change his password
     */
    @SerializedName("monitor_last_change_password")
    private long lastChangePasswordUpdateDateMilli;

    /*
    The last time that the user said that he needs to manage this account.
     */
    @SerializedName("monitor_last_app_approval")
    private long lastAllegedAppApprovalTime;

    /*
    Store the information about the train period alarm
     */
    @SerializedName("is_training_period_alarm_activated")
    private boolean isTrainingPeriodAlarmActivated;

    @SerializedName("account_summary_data")
    private OspMonitorAccountSummaryData mMonitorAccountSummaryData;

    @SerializedName("primary_account")
    private boolean primaryAccount;

    //
    // Constructor

    public OspMonitorState(MonitorKey monitorKey, String username) {
        // Gson does not run this constructor when it restores the object, so these defaults apply
        // only to newly activated monitors. Fields missing from stored JSON stay null, 0 or false.
        this.mMonitorName = monitorKey.getMonitorName();
        this.mMonitorAccountId = monitorKey.getAccountId();
        this.mMonitorUserName = username;
        this.isRunning = true;
        this.pauseReason = "";
        startTimeMilli = System.currentTimeMillis();
        // A zero in these timestamps means the event has not happened yet.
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

    public long getMonitorStateStartTime() {
        return startTimeMilli;
    }

    public long getMonitorLastScan() {
        return lastScanMilli;
    }

    public String getMonitorStateName() {
        return mMonitorName;
    }

    public String getMonitorStateAccountId() {
        return mMonitorAccountId;
    }

    public boolean isMonitorStateRunning() {
        return isRunning;
    }

    @Override
    public IAccountSummary getAccountSummary() {
        return mMonitorAccountSummaryData;
    }

    @Override
    public synchronized void setAccountSummary(JSONObject res) {
        mMonitorAccountSummaryData.setAccountSummaryData(res);
        lastAccountSummaryUpdateDateMilli = System.currentTimeMillis();
        serializeMonitor();
    }

    public MonitorStateManager.MonitorViewStatus getMonitorViewStatus() {
        // The checks run in priority order. Lack of authorization wins unless this is the primary
        // account, then a paused monitor, then active alerts. For example, an authorized running
        // monitor with 2 active alerts gives FIX_NOW, while the same monitor paused gives PAUSED.
        if (!isPrimaryAccount() && !MonitorStateManager.getInstance().getAuthorization().canUseMonitor(getMonitorStateName())) {
            return MonitorStateManager.MonitorViewStatus.NOT_AUTHORIZE;
        } else if (isRunning == false) {
            return MonitorStateManager.MonitorViewStatus.PAUSED;
        } else if (mMonitorAccountSummaryData != null && mMonitorAccountSummaryData.getMonitorActiveAlerts() > 0) {
            return MonitorStateManager.MonitorViewStatus.FIX_NOW;
        } else {
            return MonitorStateManager.MonitorViewStatus.PROTECTED;
        }
    }

    public MonitorStatePauseReason getMonitorViewStatusReason() {
        return monitorStatePauseReason;
    }

    public ISpecialistMonitorStateManager getSpecialistMonitorManager() {
        return null;
    }

    /**
     * The summary is fresh only strictly before the last update plus 120000 ms. One saved at t =
     * 1000 is valid up to t = 120999 and stale from t = 121000, and the initial value 0 makes it
     * stale at once.
     */
    public boolean isAccountSummaryStillValid() {
        return lastAccountSummaryUpdateDateMilli + ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL > System.currentTimeMillis();
    }

    public synchronized void setStatus(IMonitorStatus status, IMonitorStatus lastStatus) {
        // The status must be an OspMonitorStatus or the cast throws ClassCastException; lastStatus
        // is not read.
        OspMonitorStatus ospMonitorStatus = (OspMonitorStatus) status;
        lastScanMilli = ospMonitorStatus.getLastAcquiringDataTime();
        isRunning = ospMonitorStatus.isOn();
        // An expired session takes precedence over errors. Otherwise ERRORS needs both a
        // non-NO_ERROR acquire status and a failed-acquire count of at least 3, so a count of 2
        // still gives EMPTY. isRunning is set separately, so a reason can be recorded while the
        // monitor is still on.
        if (ospMonitorStatus.getLoginStatus() == IOspMonitorStatus.LoginStatus.SESSION_EXPIRED) {
            monitorStatePauseReason = MonitorStatePauseReason.SESSION_EXPIRED;
        } else {
            if (ospMonitorStatus.getAcquiringDataStatus() != IOspMonitorStatus.AcquireDataStatus.NO_ERROR
                    && ospMonitorStatus.getFailedAcquireDataCount() >= 3) {
                monitorStatePauseReason = MonitorStatePauseReason.ERRORS;

            } else {
                monitorStatePauseReason = MonitorStatePauseReason.EMPTY;
            }
        }

    }

    public synchronized void serializeMonitor() {
        Gson gson = new Gson();
        // Serializes every field, including the nested account summary. Because the method is
        // synchronized like the other writers, the snapshot is never taken in the middle of their
        // updates.
        String serialized = gson.toJson(this);
        MonitorStatePref.getInstance().setPrefString(MonitorStatePref.ACTIVE_MONITORS_STATE_PREFIX
                + mMonitorName
                + mMonitorAccountId, serialized);
    }

    public long getLastAllegedPasswordChangeTime() {
        return lastChangePasswordUpdateDateMilli;
    }

    public synchronized void setLastAllegedPasswordChangeTime(long time) {
        lastChangePasswordUpdateDateMilli = time;
    }

    public String getUserName() {
        return mMonitorUserName;
    }

    public long getLastAllegedAppApprovalTime() {
        return lastAllegedAppApprovalTime;
    }

    public synchronized void setLastAllegedAppApprovalTime(long time) {
        lastAllegedAppApprovalTime = time;
    }

    public synchronized void setTrainingPeriodAlarm(boolean activated) {
        isTrainingPeriodAlarmActivated = activated;
    }

    public boolean hasTrainingPeriodAlarm() {
        return isTrainingPeriodAlarmActivated;
    }

    public void setLastScanTime(long lastScanMilli) {
        this.lastScanMilli = lastScanMilli;
    }

    public void setPrimaryAccount(boolean isOspPrimary) {
        primaryAccount = isOspPrimary;
    }

    public boolean isPrimaryAccount() {
        return primaryAccount;
    }

    public void updateMonitorAccountSummaryData(final CallbackTask.Callback<Integer> callback) {
        // The fetch runs in doInBackground. The callback receives the result code whether or not
        // the call succeeded, with a null exception.
        CallbackTask<Integer> callbackTask = new CallbackTask<Integer>(callback) {
            @Override
            protected Pair<Integer, Exception> doInBackground(Void... params) {
                GetMonitorAccountSummary getMonitorAccountSummary = new GetMonitorAccountSummary(getMonitorStateName(), getMonitorStateAccountId());
                getMonitorAccountSummary.call();
                // The summary is replaced and saved only on an OK result that has a body.
                // Otherwise the previous summary and its update time are kept.
                if (getMonitorAccountSummary.isResultCodeOk() && getMonitorAccountSummary.getResult() != null) {
                    setAccountSummary(getMonitorAccountSummary.getResult());
                }
                return new Pair(getMonitorAccountSummary.getResultCode(), null);
            }
        };
        callbackTask.execute();
    }

    public synchronized boolean setAlertHandle(String applicationId, MonitorStateManager.AlertHandleReason alertHandleReason, long date, IHandleAlertExtraData extraData) {
        MonitorKey monitorKey = new MonitorKey(mMonitorName, mMonitorAccountId);
        IAccountSummary accountSummary = getAccountSummary();
        // The summary's own result is returned, but the timestamps below are updated and the state
        // is saved whatever that result is.
        boolean result = accountSummary.setAlertHandle(monitorKey, applicationId, alertHandleReason, date, extraData);
        // Handling by password change or by app management also records the handle date as the
        // alleged change or approval time. Other reasons only update the summary.
        if (alertHandleReason == MonitorStateManager.AlertHandleReason.CHANGED_PASSWORD) {
            setLastAllegedPasswordChangeTime(date);
        } else if (alertHandleReason == MonitorStateManager.AlertHandleReason.MANAGE_APP) {
            setLastAllegedAppApprovalTime(date);
        }

        serializeMonitor();
        return result;
    }

    public void postActivationInit() {
        IStateManagerChangesListener listener = MonitorStateManager.getInstance().getStateManagerListener();
        if (listener != null) {
            // With no listener registered, the training period flag keeps its current value. The
            // new flag is not saved here.
            setTrainingPeriodAlarm(listener.handleTrainingPeriodAlarmForMonitor(new MonitorKey(getMonitorStateName(), getMonitorStateAccountId())));
        }
    }

    @Override
    public long getLastScanMilli() {
        return lastScanMilli;
    }
}
