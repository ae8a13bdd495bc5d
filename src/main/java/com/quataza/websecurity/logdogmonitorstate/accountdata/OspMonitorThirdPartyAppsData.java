/*
 * Holds one third-party app entry read from a JSON object: its name, its added-time string and its
 * permissions.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorThirdPartyAppsData {

    @SerializedName("app_name")
    public final String mApp;

    @SerializedName("permissions")
    public final ArrayList<String> mPermissions;

    @SerializedName("added_time")
    public final String mAddedDate;

    public OspMonitorThirdPartyAppsData(JSONObject jsonObject) throws JSONException {
        mApp = JsonUtils.getStringOrNull(jsonObject, "app_name");
        mAddedDate = JsonUtils.getStringOrNull(jsonObject, "added_time");
        JSONArray permissions = JsonUtils.getJsonArrayOrNull(jsonObject, "permissions");

        // The list is created before any check, so mPermissions is empty rather than null when the
        // array is absent. A JSONException from getString propagates to the caller, and no object
        // is built.
        mPermissions = new ArrayList<>();
        if(permissions != null) {
            for (int i = 0; i < permissions.length(); i++) {
                mPermissions.add(permissions.getString(i));
            }
        }
    }
}
