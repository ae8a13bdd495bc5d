/*
 * Holds the card-protector monitor's account summary: scan timestamps, card counts and a
 * synchronized list of alerts, filled from a server JSON object by setAccountSummaryData. Incoming
 * alerts are merged by id into the existing list, which is then sorted so undismissed alerts come
 * first, oldest first. Callers read counts and a severity from that list. setAlertHandle changes
 * alert state in place, and sends a dismiss request before it marks an alert dismissed. The alert
 * list is the state every method shares; alerts are added and flagged here, but no method here
 * removes them.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.daa.DaaCardProtector;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;
import com.quataza.websecurity.logdogmonitorstate.api.SendCardProtectorDismissAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardProtectorAccountSummaryData implements IAccountSummary {

    @SerializedName("alerts")
    private List<CardProtectorAlertData> alerts;

    /**
     * Derived, not read from the JSON: lastScan plus DaaCardProtector.DAA_CARD_GUARD_INTERVAL, or
     * 0 when no scan time is known.
     */
    @SerializedName("next_scan")
    private long nextScan;

    /**
     * setAccountSummaryData fills this and the next two fields from last_scan_time,
     * total_card_count and nearby_card_count, not from the names in their annotations.
     */
    @SerializedName("last_scan")
    private long lastScan;

    @SerializedName("cards_on_db")
    private long cardsOnDataBase;

    @SerializedName("records_nearby")
    private long recordsOfStolenCardsNearYou;

    /**
     * Undismissed alerts sort before dismissed ones, and undismissed alerts sort by ascending
     * mTimeMilliseconds, so the oldest comes first. Two dismissed alerts compare equal whatever
     * their times, so the stable Collections.sort keeps them in insertion order. Example:
     * undismissed at 200, dismissed at 50, undismissed at 100 sorts to 100, 200, then the
     * dismissed one.
     */
    public class CardGuardAlertComparator implements Comparator<CardProtectorAlertData> {

        /*pull the alerts the are not dismissed to top, then order by scan time*/
        @Override
        public int compare(CardProtectorAlertData o1, CardProtectorAlertData o2) {
            int result = 0;
            if(!o1.mDismissed && o2.mDismissed) {
                result = -1;
            } else if(o1.mDismissed && !o2.mDismissed) {
                result = 1;
            } else if(!o1.mDismissed && !o2.mDismissed) {
                // Equal times return 0, so two undismissed alerts with the same time keep their
                // relative order.
                if(o1.mTimeMilliseconds > o2.mTimeMilliseconds) {
                    result = 1;
                } else if(o1.mTimeMilliseconds < o2.mTimeMilliseconds) {
                    result = -1;
                }
            }
            return result;
        }
    }

    public CardProtectorAccountSummaryData() {
        // Starts as an empty list rather than null, so getHighestSeverityAlert and getAlert can
        // iterate it before any data arrives.
        alerts = Collections.synchronizedList(new ArrayList<CardProtectorAlertData>());
        nextScan = 0L;
        lastScan = 0L;
        cardsOnDataBase = 0L;
        recordsOfStolenCardsNearYou = 0L;
    }

    @Override
    public void setAccountSummaryData(JSONObject data) {
        try {
            Long scanTime = JsonUtils.getLongOrNull(data, "last_scan_time");
            Long totalCards = JsonUtils.getLongOrNull(data, "total_card_count");
            Long recordsNearby = JsonUtils.getLongOrNull(data, "nearby_card_count");


            // A missing key resets each value to 0 rather than keeping the previous one, so a
            // response without last_scan_time also zeroes nextScan below.
            lastScan = (scanTime != null) ? scanTime : 0L;
            cardsOnDataBase = (totalCards != null) ? totalCards: 0L;
            recordsOfStolenCardsNearYou = (recordsNearby != null) ? recordsNearby : 0L;

            // Without an alerts array the existing list is left unchanged; a refresh never clears
            // alerts.
            JSONArray jsonArray = JsonUtils.getJsonArrayOrNull(data, "alerts");
            if (jsonArray != null) {
                setAlerts(jsonArray);
            }

            // Must run after lastScan is assigned. Example: lastScan 1000 gives 1000 plus the
            // interval, while lastScan 0 gives 0 rather than the bare interval.
            nextScan = (lastScan != 0L) ? lastScan + DaaCardProtector.DAA_CARD_GUARD_INTERVAL : 0L;
        } catch (JSONException e) {
            // Values assigned before a JSONException stay in place; the rest keep their previous
            // values.
            e.printStackTrace();
        }
    }

    /**
     * An incoming alert whose mId is already in the list is ignored, so server changes to a known
     * alert, such as its dismissed flag, are not applied. The sort runs once after all additions
     * and is skipped if a JSONException ends the loop, leaving the alerts added so far unsorted.
     */
    private void setAlerts(JSONArray array) {
        try {
            for(int i=0; i< array.length(); i++) {
                JSONObject alertJson = array.getJSONObject(i);
                CardProtectorAlertData cardProtectorAlertData = new CardProtectorAlertData(alertJson);
                // A repeated id inside one array is dropped too, since the first copy is already
                // added; TextUtils.equals also treats two alerts without an alert_id as the same.
                IMonitorAlertData exsistingAlert = getAlert(cardProtectorAlertData.mId);
                if(exsistingAlert == null) {
                    alerts.add(cardProtectorAlertData);
                }
            }
            Collections.sort(alerts, new CardGuardAlertComparator());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getMonitorActiveAlerts() {
        // Counts alerts not dismissed, whatever their severity or opened state; an empty list
        // gives 0.
        int alertCount =0;
        if(alerts != null) {
            if (alerts.size() != 0) {
                for (CardProtectorAlertData cardGuardAlertData : alerts) {
                    if (!cardGuardAlertData.mDismissed) {
                        alertCount++;
                    }
                }
            }
        }
        return alertCount;
    }

    @Override
    public List<CardProtectorAlertData> getAlerts() {
        return alerts;
    }

    @Override
    public MonitorAlertSeverity getHighestSeverityAlert() {
        // A list whose alerts are all dismissed is still non-empty, so it reaches WARNING.
        // Example: one dismissed alert with severity "alert" and nothing else yields WARNING, not
        // ALERT or NONE.
        if(alerts.size() !=0) {
            for (CardProtectorAlertData alertData : alerts) {
                if (!alertData.mDismissed && TextUtils.equals(alertData.mSeverity, "alert")) {
                    return MonitorAlertSeverity.ALERT;
                }
            }
            //if not found alert in alerts list - return warning
            return MonitorAlertSeverity.WARNING;
        }
        //return NONE if there is no alerts
        return MonitorAlertSeverity.NONE;
    }

    @Override
    public IMonitorAlertData getAlert(String alertId) {
        // Linear search returning the first match; TextUtils.equals treats two nulls as equal, so
        // a null alertId matches an alert that has no id.
        for (CardProtectorAlertData alert : alerts) {
            if(TextUtils.equals(alertId, alert.mId)) {
                return alert;
            }
        }
        return null;
    }

    private boolean setAlertDismissed(MonitorKey monitorKey, String alertId, IHandleAlertExtraData handleAlertExtraData) {
        // The request is sent before local state changes, so if call() throws, no alert is
        // flagged. The request is also sent for an id not in the list.
        SendCardProtectorDismissAlert dismissAlert = new SendCardProtectorDismissAlert(alertId, monitorKey.getAccountId());
        dismissAlert.call();
        // Flags every alert with this id, not just the first.
        for (int i = 0; i <alerts.size(); i++) {
            if (TextUtils.equals(alerts.get(i).mId, alertId)) {
                alerts.get(i).setAlertDismissed();
            }
        }
        return true;
    }

    @Override
    public boolean setAlertHandle(MonitorKey monitorKey, String alertId, MonitorStateManager.AlertHandleReason alertHandleReason, long timeStamp, IHandleAlertExtraData handleAlertExtraData) {
        boolean result = false;
        // DISMISSED reports success even for an unknown id, OPENED only when the id is found, and
        // any other reason returns false and changes nothing.
        if(alertHandleReason == MonitorStateManager.AlertHandleReason.DISMISSED) {
            result = setAlertDismissed(monitorKey, alertId, handleAlertExtraData);
        } else if (alertHandleReason == MonitorStateManager.AlertHandleReason.OPENED) {
            // The cast holds because this list only ever receives CardProtectorAlertData objects.
            CardProtectorAlertData alertData = (CardProtectorAlertData)getAlert(alertId);
            if(alertData!=null) {
                result = true;
                alertData.setOpenedAlert();
            }
        }
        return result;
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

    public long getLastScan() {
        return lastScan;
    }
}
