/*
 * Represents one data-breach alert whose fields Gson fills from an entry of the alerts array, with
 * its display texts in a nested message object. The account summary flags it opened or reviewed in
 * place; getAlertState reports REVIEWED once reviewed, otherwise NOT_HANDLED, and updateAlert
 * changes nothing.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataBreachAlertData implements IMonitorAlertData, Serializable{

    @SerializedName("alert_id")
    public String alertId;

    @SerializedName("reviewed")
    public boolean isReviewed;

    @SerializedName("opened")
    public boolean isOpenedAlert;

    @SerializedName("message")
    public DataBreachAlertDataMessage alertDataMessage;

    @Override
    public void updateAlert(IMonitorAlertData alertData) {
        //no data to update
    }

    @Override
    public String getId() {
        return alertId;
    }

    @Override
    public boolean isOpened() {
        return isOpenedAlert;
    }

    @Override
    public void setOpenedAlert() {
        this.isOpenedAlert = true;
    }

    @Override
    public IAlertState getAlertState() {
        return isReviewed ? IAlertState.REVIEWED: IAlertState.NOT_HANDLED;
    }
}
