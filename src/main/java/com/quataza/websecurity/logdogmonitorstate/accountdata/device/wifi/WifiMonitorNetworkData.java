/*
 * One Wi-Fi network as Gson maps it from the networks array: its SSID, security level, whether it
 * is connected now, last connection time and a usage weight. It acts as an alert keyed by SSID,
 * always unavailable and always opened, and its update and open hooks do nothing.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.wifi;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;

import java.io.Serializable;

public class WifiMonitorNetworkData implements IMonitorAlertData, Serializable {

    @SerializedName("ssid")
    public String ssid;

    @SerializedName("wifi_security")
    public WifiMonitorSummaryData.WifiSecurity wifiSecurity;

    @SerializedName("is_connected")
    public boolean isConnected;

    @SerializedName("last_connected_at")
    public long connectTimeMilli;

    @SerializedName("usage_weight")
    public float usageWeight;

    /**
     * The summary's getAlert matches ids against this SSID with TextUtils.equals, so a null SSID
     * matches only a null id.
     */
    @Override
    public String getId() {
        return ssid;
    }

    @Override
    public IAlertState getAlertState() {
        return IAlertState.UNAVAILABLE;
    }

    @Override
    public boolean isOpened() {

        return true;
    }

    @Override
    public void updateAlert(IMonitorAlertData alertData) {

    }

    @Override
    public void setOpenedAlert() {

    }


}
