/*
 * Gson maps the device's current Wi-Fi state onto this object: whether it is connected, its
 * security level, the last update time and a message to show. As an alert it has a fixed id,
 * always reports an unavailable state and always counts as opened.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.wifi;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;

import java.io.Serializable;

public class WifiMonitorCurrentStatusData implements IMonitorAlertData, Serializable {

    @SerializedName("is_connected")
    public boolean isConnected;

    @SerializedName("wifi_security")
    public WifiMonitorSummaryData.WifiSecurity wifiSecurity;

    @SerializedName("last_updated_at")
    public long time;

    @SerializedName("message")
    public WifiMonitorCurrentStatusDataMessage message;

    @Override
    public String getId() {
        return "wifi_current_status";
    }

    @Override
    public IAlertState getAlertState() {
        return IAlertState.UNAVAILABLE;
    }

    @Override
    public boolean isOpened() {
        return true;
    }

    /**
     * Both hooks are empty, so neither an update nor an open request changes this object.
     */
    @Override
    public void updateAlert(IMonitorAlertData alertData) {

    }

    @Override
    public void setOpenedAlert() {

    }

}
