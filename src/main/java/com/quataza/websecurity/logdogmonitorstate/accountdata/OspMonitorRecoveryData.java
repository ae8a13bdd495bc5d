/*
 * Holds one boolean, activated, parsed from a JSON object.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorRecoveryData {
    @SerializedName("activated")
    public boolean activated;

    OspMonitorRecoveryData(JSONObject jsonObject) {
        Boolean parsedObject = null;
        try {
            parsedObject = JsonUtils.getBooleanOrNull(jsonObject, "activated");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException and a missing value both leave parsedObject null here, which yields
        // false, so the exception never reaches the caller.
        if(parsedObject != null) {
            activated = parsedObject.booleanValue();
        } else {
            activated = false;
        }
    }
}
