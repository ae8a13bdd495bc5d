/*
 * Holds the data-breach monitor's account summary: a breached-account total and a list of alerts
 * deserialized by Gson from a server JSON object. Each refresh with a non-empty alerts array
 * replaces the list, but carries over the local reviewed and opened flags of alerts whose ids were
 * already known. Alerts not yet reviewed count as active, and severity is ALERT if any exist,
 * otherwise NONE. setAlertHandle finds an alert by id and updates its flags in place.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBreachMonitorSummaryData implements IAccountSummary{

    /**
     * Starts at 0 and keeps its previous value when total_breached_accounts is missing from a
     * refresh.
     */
    @SerializedName("total_count_of_breached_accounts")
    private long totalCountOfBreachedAccounts;

    @SerializedName("alerts")
    private ArrayList<DataBreachAlertData> alerts;

    public DataBreachMonitorSummaryData() {
        alerts = new ArrayList<>();
    }

    public long getTotalCountOfBreachedAccounts() {
        return totalCountOfBreachedAccounts;
    }

    @Override
    public int getMonitorActiveAlerts() {
        int alertCount =0;
        if(alerts != null) {
            if (alerts.size() != 0) {
                for (DataBreachAlertData dataBreachAlertData : alerts) {
                    if (!dataBreachAlertData.isReviewed) {
                        alertCount++;
                    }
                }
            }
        }
        return alertCount;
    }

    @Override
    public List getAlerts() {
        return alerts;
    }

    @Override
    public MonitorAlertSeverity getHighestSeverityAlert() {
        // Never returns WARNING: any unreviewed alert gives ALERT, otherwise NONE, including when
        // every alert is reviewed.
        return (getMonitorActiveAlerts() > 0) ? MonitorAlertSeverity.ALERT : MonitorAlertSeverity.NONE;
    }

    @Override
    public IMonitorAlertData getAlert(String alertId) {
        for (IMonitorAlertData alert : alerts) {
            if(TextUtils.equals(alertId, alert.getId())) {
                return alert;
            }
        }
        return null;
    }

    @Override
    public boolean setAlertHandle(MonitorKey monitorKey, String alertId, MonitorStateManager.AlertHandleReason alertHandleReason, long timeStamp, IHandleAlertExtraData handleAlertExtraData) {
        boolean result = false;
        // The cast holds because the list only holds DataBreachAlertData objects.
        DataBreachAlertData alertData = (DataBreachAlertData)getAlert(alertId);
        if(alertData == null) {
            return result;
        }
        if(alertHandleReason == MonitorStateManager.AlertHandleReason.OPENED) {
            alertData.setOpenedAlert();
        }
        if(alertHandleReason == MonitorStateManager.AlertHandleReason.REVIEWED) {
            alertData.isReviewed = true;
        }
        result = true;
        return result;
    }

    @Override
    public void setAccountSummaryData(JSONObject data) {
        Gson gson = new Gson();
        try {
            Long totalCountOfBreachedAccounts = JsonUtils.getLongOrNull(data, "total_breached_accounts");
            if(totalCountOfBreachedAccounts != null) {
                this.totalCountOfBreachedAccounts = totalCountOfBreachedAccounts;
            }

            // An empty or missing alerts array leaves the existing list unchanged, so a refresh
            // cannot clear all alerts.
            JSONArray alertsJArray = JsonUtils.getJsonArrayOrNull(data, "alerts");
            if(alertsJArray != null) {
                if(alertsJArray.length() > 0) {
                    // Gson fills each entry through the DataBreachAlertData annotations, so
                    // alert_id, reviewed, opened and message come directly from the server
                    // objects.
                    ArrayList<DataBreachAlertData> alertDataArray = gson.fromJson(alertsJArray.toString(), new TypeToken<ArrayList<DataBreachAlertData>>() {
                    }.getType());

                    // keep the local reviewed/opened state of alerts already known
                    for(DataBreachAlertData alertData : alertDataArray) {
                        // getAlert still searches the old list here, because this.alerts is
                        // replaced only after the loop. Local flags override the server's for
                        // known ids, while new ids keep what the server sent.
                        DataBreachAlertData localAlertData = (DataBreachAlertData) getAlert(alertData.getId());
                        if(localAlertData != null) {
                            alertData.isReviewed = localAlertData.isReviewed;
                            alertData.isOpenedAlert = localAlertData.isOpenedAlert;
                        }
                    }
                    // Alerts missing from the new array are dropped along with their local flags.
                    this.alerts = alertDataArray;
                }
            }
        } catch (JSONException e) {
            // On a JSONException the total may already be updated while the alert list stays as it
            // was.
            e.printStackTrace();
        }
    }
}
