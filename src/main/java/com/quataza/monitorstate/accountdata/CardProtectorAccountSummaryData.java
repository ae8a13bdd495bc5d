/*
 * Holds the card-protector monitor's summary: scan times, card counts and a list of alerts parsed
 * from server JSON. setCardProtectorAccountSummary overwrites the counters and merges new alerts
 * into the list, which setAlerts re-sorts with the inner comparator. The active count and highest
 * severity are recomputed from the list on each call. Dismissal happens in place through
 * setAlertHandle, so a dismissed alert keeps its position until the next merge re-sorts.
 */
package com.quataza.monitorstate.accountdata;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quataza.h.JsonHelper;
import com.quataza.monitor.monitors.cardprotectormonitor.daa.DaaCardProtector;
import com.quataza.monitorstate.MonitorStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardProtectorAccountSummaryData implements IAccountSummary {

    @SerializedName("alerts")
    private List<CardProtectorAlertData> alerts = Collections.synchronizedList(new ArrayList<CardProtectorAlertData>());
    @SerializedName("next_scan")
    private long nextScan = 0;
    @SerializedName("last_scan")
    private long lastScan = 0;
    @SerializedName("cards_on_db")
    private long cardsOnDataBase = 0;
    @SerializedName("records_nearby")
    private long recordsOfStolenCardsNearYou = 0;

    /**
     * Missing keys become 0 rather than keeping old values. nextScan is lastScan plus
     * DaaCardProtector.DAA_CARD_GUARD_INTERVAL, and stays 0 when no scan time is known. A
     * JSONException skips the remaining steps but keeps values already assigned.
     */
    public void setCardProtectorAccountSummary(JSONObject cardGuardMonitorData) {
        try {
            Long cardGuardLastScanTime;
            cardGuardLastScanTime = JsonHelper.getLong(cardGuardMonitorData,"last_scan_time");
            Long totalCardCount = JsonHelper.getLong(cardGuardMonitorData,"total_card_count");
            Long nearbyCardCount = JsonHelper.getLong(cardGuardMonitorData,"nearby_card_count");

            lastScan = cardGuardLastScanTime != null ? cardGuardLastScanTime : 0;
            cardsOnDataBase = totalCardCount != null ? totalCardCount : 0;
            recordsOfStolenCardsNearYou = nearbyCardCount != null ? nearbyCardCount : 0;

            JSONArray alertsArray = JsonHelper.getJsonArray(cardGuardMonitorData, "alerts");
            // Without an "alerts" array the existing alerts stay unchanged.
            if (alertsArray != null) {
                setAlerts(alertsArray);
            }
            nextScan = lastScan != 0 ? lastScan + DaaCardProtector.DAA_CARD_GUARD_INTERVAL : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges by id: an alert whose id is already present is skipped, so the stored copy, including
     * its dismissed flag, wins over the incoming one. The whole list is then re-sorted. A
     * JSONException stops the loop and also skips the sort.
     */
    private void setAlerts(JSONArray alertsJsonArray){
        try {
            for(int i = 0; i < alertsJsonArray.length(); i++){
                JSONObject alertJSON = alertsJsonArray.getJSONObject(i);
                CardProtectorAlertData alert = new CardProtectorAlertData(alertJSON);
                if(getAlert(alert.mId) == null) {
                    alerts.add(alert);
                }
            }
            Collections.sort(alerts, new CardGuardAlertComparator());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Orders non-dismissed alerts first, then non-dismissed alerts by time
    public class CardGuardAlertComparator implements Comparator<CardProtectorAlertData> {
        /**
         * Among non-dismissed alerts the order is ascending mTimeMilliseconds, oldest first. Two
         * dismissed alerts compare equal, so the stable Collections.sort keeps their existing
         * order.
         */
        @Override
        public int compare(CardProtectorAlertData accountSummaryAlertData, CardProtectorAlertData accountSummaryAlertData2)
        {
            int result = -1;
            if(!accountSummaryAlertData.mDismissed && accountSummaryAlertData2.mDismissed)
            {
                result = -1;
            }
            else if(accountSummaryAlertData.mDismissed && !accountSummaryAlertData2.mDismissed)
            {
                result = 1;
            }
            else if(accountSummaryAlertData.mDismissed && accountSummaryAlertData2.mDismissed)
            {
                result = 0;
            }
            else
            {
                long x = accountSummaryAlertData.mTimeMilliseconds;
                long y = accountSummaryAlertData2.mTimeMilliseconds;
                result = (x > y) ? 1 : ((x < y) ? -1 : 0);
            }
            return result;
        }
    }

    /**
     * Counts alerts not yet dismissed; a null or empty list gives 0.
     */
    @Override
    public int getMonitorActiveAlerts() {
        int numOfActiveAlerts = 0;
        if(alerts != null && alerts.size() != 0){
            for(CardProtectorAlertData alertData : alerts){
                if(!alertData.mDismissed){
                    numOfActiveAlerts++;
                }
            }
        }
        return numOfActiveAlerts;
    }

    @Override
    public List<CardProtectorAlertData> getAlerts() {
        return alerts;
    }

    /**
     * NONE only for an empty list. Any undismissed alert with severity "alert" gives ALERT.
     * Otherwise the result is WARNING, which is also returned when every alert is dismissed.
     */
    @Override
    public MonitorAlertSeverity getHighestSeverityAlert() {
        MonitorAlertSeverity severity = MonitorAlertSeverity.WARNING;
        if(alerts.size() == 0)
        {
            severity = MonitorAlertSeverity.NONE;
        }
        else
        {
            for (CardProtectorAlertData alertData : alerts)
            {
                if (!alertData.mDismissed && TextUtils.equals(alertData.mSeverity, "alert"))
                {
                    severity = MonitorAlertSeverity.ALERT;
                    break;
                }
            }
        }
        return severity;
    }

    /**
     * Linear search returning the first alert with a matching id, or null. TextUtils.equals treats
     * two null ids as equal.
     */
    @Override
    public IMonitorAlertData getAlert(String alertId) {
        CardProtectorAlertData alertData = null;
        for (CardProtectorAlertData alert : alerts) {
            if (TextUtils.equals(alertId, alert.mId)) {
                alertData = alert;
                break;
            }
        }
        return alertData;
    }

    /**
     * Marks every alert carrying the id, not just the first one.
     */
    private void setAlertDismissed(String alertId) {
        for(int i = 0; i<alerts.size(); i++)
        {
            if(TextUtils.equals(alerts.get(i).mId,alertId))
            {
                alerts.get(i).setAlertDismissed();
            }
        }

    }

    /**
     * Only DISMISSED changes anything here; other reasons leave the alerts untouched.
     */
    @Override
    public void setAlertHandle(String alertId, MonitorStateManager.AlertHandleReason closeReason, long timeMilli) {
        if(closeReason == MonitorStateManager.AlertHandleReason.DISMISSED){
            setAlertDismissed(alertId);
        }
    }

    public long getRecordsOfStolenCardsNearYou() {
        return recordsOfStolenCardsNearYou;
    }

    public long getCardsOnDataBase() {
        return cardsOnDataBase;
    }

    public long getNextScan() {
        return nextScan;
    }

    public  long getLastScan(){return lastScan;}
}
