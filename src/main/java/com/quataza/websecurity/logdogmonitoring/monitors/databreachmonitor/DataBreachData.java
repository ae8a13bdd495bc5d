/*
 * Carries the email address used for data breach monitoring and renders it as a JSON object with
 * one email key.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBreachData implements ICredentials {


    public DataBreachData(String email) {
        super();
        mEmail = email;
    }

    /**
     * Gson writes this field under the name email, the same key that toJsonObject uses.
     */
    @Expose
    @SerializedName("email")
    private String mEmail;

    public String getEmail() {
        return mEmail;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("email",mEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JSONObject toJsonObjectWithoutDecryption() {
        // No separate form is kept, so both methods return identical JSON.
        return toJsonObject();
    }
}
