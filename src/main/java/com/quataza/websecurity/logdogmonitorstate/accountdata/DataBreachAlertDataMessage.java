/*
 * Holds the display texts of a data-breach alert, filled by Gson from its nested "message" object;
 * every field, including the creation time, is kept as a string and is null when its key is
 * absent.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataBreachAlertDataMessage implements Serializable{

    @SerializedName("time_created")
    public String timeCreated;

    @SerializedName("screen_summary_description")
    public String summaryDescription;

    @SerializedName("alert_screen_title")
    public String alertScreenTitle;

    @SerializedName("alert_screen_details_text")
    public String alertScreenDetailsText;

    @SerializedName("alert_screen_button_text")
    public String alertScreenButtonText;

    @SerializedName("more_info_text")
    public String alertScreenMoreInfoText;
}
