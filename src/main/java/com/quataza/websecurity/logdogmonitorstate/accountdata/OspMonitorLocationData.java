/*
 * Holds a single location name read from a JSON object.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorLocationData {
    @SerializedName("location")
    public String mLocationName;

    public OspMonitorLocationData(JSONObject json) throws JSONException {
        // The name comes from the key "id", while the Gson annotation names "location".
        this.mLocationName = JsonUtils.getStringOrNull(json,"id");
    }
}
