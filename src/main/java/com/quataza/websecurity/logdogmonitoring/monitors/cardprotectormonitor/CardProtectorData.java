/*
 * Holds a cardholder's name, postal code and country code as monitor credentials. Gson writes
 * these three exposed fields under the keys name_on_card, zip and country_iso when an owning
 * monitor is serialized.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

import org.json.JSONObject;

public class CardProtectorData implements ICredentials {

    @Expose
    @SerializedName("name_on_card")
    private String mNameOnCard;


    @Expose
    @SerializedName("zip")
    private String mZip;

    @Expose
    @SerializedName("country_iso")
    private String mCountryIso;

    /**
     * Arguments come as name, country, zip, which is not the field declaration order, so callers
     * must not swap the last two strings.
     */
    public CardProtectorData(String name_on_card, String countryIso, String zip) {
        mNameOnCard = name_on_card;
        mCountryIso = countryIso;
        mZip = zip;
    }

    public String getmNameOnCard() {
        return mNameOnCard;
    }

    public String getmZip() {
        return mZip;
    }

    public String getmCountryIso() {
        return mCountryIso;
    }

    @Override
    public JSONObject toJsonObject() {
        return null;
    }

    @Override
    public JSONObject toJsonObjectWithoutDecryption() {
        return null;
    }
}
