/*
 * Holds the saved state of one card protector monitor account: identity, card name and country
 * code, run flag, pause reason, scan and summary timestamps, the account summary and a primary
 * flag. Gson writes the fields under their SerializedName keys into Prefs. setStatus copies the
 * scan time, the run flag and a reason text from a CardProtectorMonitorStatus.
 * getMonitorViewStatus combines the run flag, the alert count and the manager's enabled setting.
 * updateMonitorAccountSummaryData refreshes the summary in a background task and saves it.
 */
package com.quataza.monitorstate;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quataza.App;
import com.quataza.Prefs;
import com.quataza.network.requests.CardProtectorRequest;
import com.quataza.utils.CallbackAsyncTask;
import com.quataza.utils.ResultCallback;
import com.quataza.monitor.monitors.IMonitorStatus;
import com.quataza.monitor.monitors.cardprotectormonitor.CardProtectorMonitorStatus;
import com.quataza.monitor.monitors.cardprotectormonitor.ICardProtectorMonitorStatus;
import com.quataza.monitorstate.accountdata.CardProtectorAccountSummaryData;
import com.quataza.monitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CardProtectorMonitorState implements IMonitorState {


    /**
     * Two minutes in milliseconds; as a static field, Gson does not serialize it.
     */
    public static final long ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL = 120000L;

    @SerializedName("monitor_name")
    private String mMonitorName;
    @SerializedName("account_id")
    private String mMonitorAccountId;
    @SerializedName("card_name")
    private String mCreditCardName;
    @SerializedName("country_iso_code")
    String mCountryIsoCode;
    @SerializedName("is_running")
    private boolean isRunning;
    @SerializedName("pause_reason")
    private String pauseReason;
    @SerializedName("start_time")
    private long startTimeMilli;
    @SerializedName("last_scan")
    private long lastScanMilli;
    @SerializedName("last_account_summary_update")
    private long lastAccountSummaryUpdateDateMilli;
    @SerializedName("account_summary_data")
    private CardProtectorAccountSummaryData mMonitorAccountSummaryData;

    @SerializedName("primary_account")
    private boolean primaryAccount;

    public CardProtectorMonitorState(MonitorId monitorId, String creditCardName, String countryIsoCode) {
        mMonitorName = monitorId.getMonitorName();
        mMonitorAccountId = monitorId.getAccountID();
        mCreditCardName = creditCardName;
        mCountryIsoCode = countryIsoCode;
        // A new state starts running with no reason text and zero timestamps, so the summary
        // counts as stale until setAccountSummary is first called.
        isRunning = true;
        pauseReason = "";
        startTimeMilli = System.currentTimeMillis();
        lastScanMilli = 0;
        lastAccountSummaryUpdateDateMilli = 0;
        mMonitorAccountSummaryData = new CardProtectorAccountSummaryData();
        primaryAccount = false;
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
    public void setAccountSummary(JSONObject alerts) {
        mMonitorAccountSummaryData.setCardProtectorAccountSummary(alerts);
        // Refreshing the timestamp here restarts the two-minute window that
        // isAccountSummaryStillValid checks.
        lastAccountSummaryUpdateDateMilli = System.currentTimeMillis();
    }

    public long getMonitorLastScan() {
        return lastScanMilli;
    }

    @Override
    public MonitorStateManager.MonitorViewStatus getMonitorViewStatus() {

        MonitorStateManager.MonitorViewStatus resStatus;
        String monitorNameCode = App.getMonitorStateManager().getMonitorCode(mMonitorName);
        // The order sets precedence: a disabled monitor is PAUSED even with active alerts, and
        // active alerts show CHECK_NOW even when isRunning is false.
        if (!App.getMonitorStateManager().isMonitorEnabled(monitorNameCode)) {
            resStatus = MonitorStateManager.MonitorViewStatus.PAUSED;
        } else if (mMonitorAccountSummaryData != null && mMonitorAccountSummaryData.getMonitorActiveAlerts() > 0) {
            resStatus = MonitorStateManager.MonitorViewStatus.CHECK_NOW;
        } else if (!isRunning) {
            resStatus = MonitorStateManager.MonitorViewStatus.PAUSED;
        } else {
            resStatus = MonitorStateManager.MonitorViewStatus.PROTECTED;
        }

        return resStatus;
    }

    @Override
    public String getMonitorViewStatusReason() {
        return pauseReason;
    }

    @Override
    public boolean isAccountSummaryStillValid() {
        // Strict comparison: a summary updated at time 1,000,000 is valid until just before
        // 1,120,000, and with the initial zero it is stale.
        return lastAccountSummaryUpdateDateMilli + ACCOUNT_SUMMARY_LAST_UPDATE_INTERVAL > System.currentTimeMillis();
    }

    @Override
    public void postActivationInit() {
        //do nothing
    }


    @Override
    public void setStatus(IMonitorStatus status) {
        // Any other IMonitorStatus implementation makes this cast throw ClassCastException.
        CardProtectorMonitorStatus cardProtectorMonitorStatus = (CardProtectorMonitorStatus) status;
        lastScanMilli = cardProtectorMonitorStatus.getLastAcquiringDataTime();
        isRunning = cardProtectorMonitorStatus.isOn();

        // Pending and not-authorized states override the scan-time text; only the remaining case
        // shows the last scan.
        if (cardProtectorMonitorStatus.getAuthorizationStatus() == ICardProtectorMonitorStatus.AuthorizationStatus.AUTHORIZATION_PENDING) {
            pauseReason = "Authorization pending";
        } else if (cardProtectorMonitorStatus.getAuthorizationStatus() == ICardProtectorMonitorStatus.AuthorizationStatus.MONITOR_NOT_AUTHORIZE) {
            pauseReason = App.getContext().getResources().getString(R.string.card_protector_not_authorized);
        } else {
            String scanned_on = "";
            if (lastScanMilli > 0) {
                Date date = new Date(lastScanMilli);
                // Formatting uses the device's default locale and time zone; a lastScanMilli of
                // zero or less leaves the reason empty.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy, h:mm a");
                scanned_on = simpleDateFormat.format(date);
            }

            if (!TextUtils.isEmpty(scanned_on)) {
                pauseReason = App.getContext().getResources().getString(R.string.scanned_on) + " " + scanned_on;
            } else {
                pauseReason = "";
            }
        }
    }

    @Override
    public void serializeMonitor() {
        // Saves under a key of monitor name plus account id, so each account keeps a separate
        // entry and a later save replaces it.
        String serializedMonitor = new Gson().toJson(this);
        Prefs.putString("active_monitors_state_" + mMonitorName + mMonitorAccountId, serializedMonitor);
    }

    @Override
    public void setPrimaryAccount() {
        // Only sets the flag; nothing in this class clears it again.
        primaryAccount = true;
    }

    @Override
    public boolean isPrimaryAccount() {
        return primaryAccount;
    }

    @Override
    public void updateMonitorAccountSummaryData(ResultCallback<Integer> callback) {
        // doInBackground sends the request with this monitor's name, account id and country code;
        // the callback gets the request's result code with a null exception whether or not a
        // response arrived.
        new CallbackAsyncTask<Integer>(callback) {
            @Override
            protected Pair<Integer, Exception> doInBackground(Void... params) {
                CardProtectorRequest cpRequest = new CardProtectorRequest(App.getContext(), getMonitorStateName(), getMonitorStateAccountId(), mCountryIsoCode);
                cpRequest.send();
                // Only a non-null response replaces the summary and is saved, so a failed request
                // keeps the old data and its timestamp.
                if (cpRequest.getResponseJson() != null) {
                    setAccountSummary(cpRequest.getResponseJson());
                    serializeMonitor();
                }
                return new Pair<Integer, Exception>(cpRequest.getResultCode(), null);
            }
        }.execute();

    }

    @Override
    public void setAlertHandle(String alert, MonitorStateManager.AlertHandleReason why, long timestamp) {
        // Saving right after the change keeps the stored JSON in step with the handled alert.
        getAccountSummary().setAlertHandle(alert, why, timestamp);
        serializeMonitor();
    }

}
