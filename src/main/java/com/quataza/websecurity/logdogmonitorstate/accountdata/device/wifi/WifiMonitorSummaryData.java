/*
 * Keeps the Wi-Fi monitor's account summary, made of the current device status and the list of
 * known networks, both read from a JSON reply by setAccountSummaryData. The active-alert count and
 * the top severity depend only on the current status being connected while not secure. getAlerts
 * gathers that insecure status plus every network not marked secure. getAlert and setAlertHandle
 * search only the networks by SSID, so the current-status alert is never found through them.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.wifi;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiMonitorSummaryData implements IAccountSummary {

    @SerializedName("current_status")
    private WifiMonitorCurrentStatusData currentStatus;

    /**
     * Starts empty so getAlerts and getAlert can iterate before any data is set.
     */
    @SerializedName("networks")
    private ArrayList<WifiMonitorNetworkData> networkList = new ArrayList<>();

    public WifiMonitorCurrentStatusData getLatestStatus(){
        return currentStatus;
    }

    public ArrayList<WifiMonitorNetworkData> getNetworkList() {
        return networkList;
    }

    /**
     * Gson maps the serialized names "0", "1" and "2" to these constants. A missing value leaves
     * the field null, and the checks below treat null as not secure.
     */
    public enum WifiSecurity {
        @SerializedName("0")
        SECURE(0),
        @SerializedName("1")
        NOT_SECURE(1),
        @SerializedName("2")
        INVALID(2);

        private int value;
        private WifiSecurity(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public int getMonitorActiveAlerts() {
        // Yields 1 only when the status exists, is connected and its security is anything but
        // SECURE (NOT_SECURE, INVALID or null). For example, connected with INVALID gives 1, while
        // disconnected with NOT_SECURE gives 0.
        return getLatestStatus() != null && getLatestStatus().wifiSecurity != WifiSecurity.SECURE && getLatestStatus().isConnected ? 1 : 0;
    }

    @Override
    public List getAlerts() {
        ArrayList<IMonitorAlertData> outList = new ArrayList<>();

        if(currentStatus != null && currentStatus.isConnected && currentStatus.wifiSecurity != WifiSecurity.SECURE) {
            outList.add(currentStatus);
        }

        // Networks are added whether or not they are connected, so this list can be longer than
        // the active-alert count.
        for (WifiMonitorNetworkData networkData : networkList) {
            if(networkData.wifiSecurity != WifiSecurity.SECURE)
                outList.add(networkData);
        }

        return outList;
    }

    @Override
    public MonitorAlertSeverity getHighestSeverityAlert() {
        return getMonitorActiveAlerts() > 0  ? MonitorAlertSeverity.ALERT : MonitorAlertSeverity.NONE;
    }

    @Override
    public IMonitorAlertData getAlert(String id) {
        for (WifiMonitorNetworkData networkData : networkList) {
            if(TextUtils.equals(id, networkData.getId()))
                return networkData;
        }

        return null;
    }

    @Override
    public boolean setAlertHandle(final MonitorKey key, final String id, final MonitorStateManager.AlertHandleReason handleReason, final long handledDateMilli, final IHandleAlertExtraData extraData) {
        IMonitorAlertData alert = getAlert(id);
        if(alert == null)
            return false;

        // Any reason other than OPENED is accepted without effect; true only means a network with
        // that SSID was found.
        if(handleReason == MonitorStateManager.AlertHandleReason.OPENED) {
            alert.setOpenedAlert();
        }

        return true;
    }

    @Override
    public void setAccountSummaryData(final JSONObject outJson) {
        Gson gson = new Gson();
        try {
            // current status
            JSONObject currentStatusJson = JsonUtils.getJsonObjectOrNull(outJson, "current_status");
            if (currentStatusJson != null)
                currentStatus = gson.fromJson(currentStatusJson.toString(), new TypeToken<WifiMonitorCurrentStatusData>() {}.getType());

            // network data
            JSONArray networkDataArray = JsonUtils.getJsonArrayOrNull(outJson, "networks");
            // An absent or empty networks array keeps the previous list instead of clearing it;
            // the current status is likewise kept when absent.
            if(networkDataArray != null && networkDataArray.length() > 0)
                networkList = gson.fromJson(networkDataArray.toString(), new TypeToken<ArrayList<WifiMonitorNetworkData>>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
