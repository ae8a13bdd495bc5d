/*
 * Card details used as credentials for card protection: the name on the card, a country ISO code
 * and a zip. The @Expose and @SerializedName annotations put these three fields into the monitor
 * JSON under snake_case keys, and the class offers only getters.
 */
package com.quataza.monitor.monitors.cardprotectormonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.monitor.monitors.ICredentials;

public class CardProtectorData implements ICredentials {
    @Expose
    @SerializedName("country_iso")
    private String mCountryIso;
    @Expose
    @SerializedName("name_on_card")
    private String mNameOnCard;
    @Expose
    @SerializedName("zip")
    private String mZip;

    public CardProtectorData(String nameOnCard, String countryIso, String zip) {
        this.mNameOnCard = nameOnCard;
        this.mCountryIso = countryIso;
        this.mZip = zip;
    }

    public String getmNameOnCard() {
        return this.mNameOnCard;
    }

    public String getmZip() {
        return this.mZip;
    }

    public String getmCountryIso() {
        return this.mCountryIso;
    }
}
