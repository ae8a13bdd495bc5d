/*
 * Keeps the persisted state of one card monitor, identified by the name and account id from a
 * MonitorKey, with its card name, country code, run flag, scan times and account summary.
 * setStatus copies running and scan data from a status object, and updateMonitorAccountSummaryData
 * fetches a fresh summary on a background task. setAccountSummary and setAlertHandle change the
 * summary and then save the whole object. These and serializeMonitor are synchronized on this
 * object, so their summary writes never interleave. Saved JSON goes to MonitorStatePref under
 * "active_monitors_state_" plus name and account id.
 */
package com.quataza.websecurity.logdogmonitorstate;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.ICardProtectorMonitorStatus;
import com.quataza.websecurity.logdogmonitorstate.accountdata.CardProtectorAccountSummaryData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;
import com.quataza.websecurity.logdogmonitorstate.api.GetCardGuardAccountSummary;

import org.json.JSONObject;

public class CardProtectorMonitorState implements IMonitorState{
    @SerializedName("monitor_name")
    private String mMonitorName;
    @SerializedName("account_id")
    private String mMonitorAccountId;
    @SerializedName("card_name")
    private String mCreditCardName;
    @SerializedName("country_iso_code")
    private String mCountryIsoCode;
    @SerializedName("is_running")
    private boolean isRunning;
    @SerializedName("pause_reason")
    private String pauseReason;
    /**
     * Stays null until setStatus first runs, since the constructor sets only the pauseReason
     * string.
     */
    @SerializedName("pause_reason_enum")
    private MonitorStatePauseReason monitorStatePauseReason;
    @SerializedName("start_time")
    private long startTimeMilli;
    @SerializedName("last_scan")
    private long lastScanMilli;
    @SerializedName("last_account_summary_update")
    private long lastAccountSummaryUpdateDateMilli;
    /**
     * 120,000 ms, two minutes; static, so Gson leaves it out of the saved JSON.
     */
    public static final long ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL = 2 * 60 * 1000L;
    @SerializedName("account_summary_data")
    private CardProtectorAccountSummaryData mMonitorAccountSummaryData;
    @SerializedName("primary_account")
    private boolean primaryAccount;

    /**
     * Starts running with no scan and a summary update time of 0, so isAccountSummaryStillValid is
     * false until the first summary arrives; the account is not primary until
     * setPrimaryAccount(true).
     */
    public CardProtectorMonitorState(MonitorKey monitorKey, String creditCardName, String countryIsoCode) {
        this.mMonitorName = monitorKey.getMonitorName();
        this.mMonitorAccountId = monitorKey.getAccountId();
        this.mCreditCardName = creditCardName;
        this.mCountryIsoCode = countryIsoCode;
        this.isRunning = true;
        this.pauseReason = "";
        this.startTimeMilli = System.currentTimeMillis();
        this.lastScanMilli = 0;
        this.lastAccountSummaryUpdateDateMilli = 0;
        this.mMonitorAccountSummaryData = new CardProtectorAccountSummaryData();
        this.primaryAccount = false;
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
        return startTimeMilli;
    }

    @Override
    public boolean isMonitorStateRunning() {
        return isRunning;
    }

    public String getCreditCardName() {
        return mCreditCardName;
    }

    @Override
    public IAccountSummary getAccountSummary() {
        return mMonitorAccountSummaryData;
    }

    @Override
    public synchronized void setAccountSummary(JSONObject jsonObject) {
        mMonitorAccountSummaryData.setAccountSummaryData(jsonObject);
        lastAccountSummaryUpdateDateMilli = System.currentTimeMillis();
        serializeMonitor();
    }

    public long getMonitorLastScan() {
        return this.lastScanMilli;
    }

    @Override
    public MonitorStateManager.MonitorViewStatus getMonitorViewStatus() {
        // Authorization is checked only for non-primary accounts; a primary account goes straight
        // to the alert check.
        if (!isPrimaryAccount()) {
            if (!MonitorStateManager.getInstance().getAuthorization().canUseMonitor(getMonitorStateName())) {
                return MonitorStateManager.MonitorViewStatus.NOT_AUTHORIZE;
            }
        }
        // Active alerts are checked before the run flag, so a paused monitor with alerts shows
        // FIX_NOW rather than PAUSED; only with no alerts does isRunning choose PROTECTED or
        // PAUSED.
        if (mMonitorAccountSummaryData != null && mMonitorAccountSummaryData.getMonitorActiveAlerts() > 0) {
            return MonitorStateManager.MonitorViewStatus.FIX_NOW;
        }
        if (isRunning) {
            return MonitorStateManager.MonitorViewStatus.PROTECTED;
        }

        return MonitorStateManager.MonitorViewStatus.PAUSED;
    }

    @Override
    public MonitorStatePauseReason getMonitorViewStatusReason() {
        return monitorStatePauseReason;
    }

    @Override
    public boolean isAccountSummaryStillValid() {
        // Example: a summary set at 1,000,000 ms stays valid while the clock reads below 1,120,000
        // ms.
        return (lastAccountSummaryUpdateDateMilli + ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL >
                System.currentTimeMillis());
    }

    @Override
    public synchronized void setStatus(IMonitorStatus monitorStatus, IMonitorStatus specialistMonitorStatus) {
        // Throws ClassCastException unless the status is a CardProtectorMonitorStatus.
        CardProtectorMonitorStatus cardProtectorMonitorStatus = (CardProtectorMonitorStatus) monitorStatus;

        lastScanMilli = cardProtectorMonitorStatus.getLastAcquiringDataTime();
        isRunning = cardProtectorMonitorStatus.isOn();
        // Only a pending authorization sets a pause reason; every other authorization status
        // clears it to EMPTY. None of these values reaches prefs until serializeMonitor next runs.
        if (cardProtectorMonitorStatus.getAuthorizationStatus() == ICardProtectorMonitorStatus.AuthorizationStatus.AUTHORIZATION_PENDING) {
            monitorStatePauseReason = MonitorStatePauseReason.AUTHORIZATION_PENDING;
        } else {
            monitorStatePauseReason = MonitorStatePauseReason.EMPTY;
        }
    }

    @Override
    public synchronized void serializeMonitor() {
        String objectString;
        // Plain Gson writes every non-static, non-transient field under its @SerializedName key,
        // including the nested summary data.
        Gson gson = new Gson();
        objectString = gson.toJson(this);
        MonitorStatePref.getInstance().setPrefString("active_monitors_state_" + mMonitorName + mMonitorAccountId, objectString);
    }

    @Override
    public void setPrimaryAccount(boolean primaryAccount) {
        this.primaryAccount = primaryAccount;
    }

    @Override
    public boolean isPrimaryAccount() {
        return primaryAccount;
    }

    @Override
    public void updateMonitorAccountSummaryData(CallbackTask.Callback<Integer> callback) {
        new CallbackTask<Integer>(callback) {
            @Override
            protected Pair<Integer, Exception> doInBackground(Void... params) {
                // The fetch runs synchronously inside doInBackground, passing this state's name,
                // account id and country code.
                GetCardGuardAccountSummary getMonitorAccountSummary =
                        new GetCardGuardAccountSummary(getMonitorStateName(), getMonitorStateAccountId(), mCountryIsoCode);
                getMonitorAccountSummary.call();
                if (getMonitorAccountSummary.isResultCodeOk()
                        && getMonitorAccountSummary.getResult() != null) {
                    // Only an OK result code with a non-null body updates and saves the summary;
                    // the qualified this targets the enclosing state, whose lock the call takes.
                    CardProtectorMonitorState.this.setAccountSummary(getMonitorAccountSummary.getResult());
                }
                // The result code is returned whether or not the fetch succeeded, with no
                // exception attached.
                return new Pair<Integer, Exception>
                        (getMonitorAccountSummary.getResultCode(), null);
            }
        }.execute();
    }

    @Override
    public synchronized boolean setAlertHandle(String alertId, MonitorStateManager.AlertHandleReason alertHandleReason, long delayInMilli, IHandleAlertExtraData handleAlertExtraData) {
        boolean res;
        // The key is rebuilt from the stored name and account id, and the summary decides the
        // handling outcome.
        MonitorKey monitorKey = new MonitorKey(mMonitorName, mMonitorAccountId);
        res = getAccountSummary().setAlertHandle(monitorKey, alertId, alertHandleReason, delayInMilli, handleAlertExtraData);
        // The state is saved whatever the summary returned, so a failed handle still rewrites the
        // stored JSON.
        serializeMonitor();
        return res;
    }

    @Override
    public void postActivationInit() {
    }

    @Override
    public long getLastScanMilli() {
        return lastScanMilli;
    }
}
