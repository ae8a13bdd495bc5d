/*
 * A Gson-mapped pair of title and description text, held as the message of the current Wi-Fi
 * status.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.wifi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WifiMonitorCurrentStatusDataMessage implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

}
