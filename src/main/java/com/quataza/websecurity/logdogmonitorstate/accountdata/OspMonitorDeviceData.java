/*
 * Holds four device strings from a JSON object and builds a one-line description of the device
 * from them in toString.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorDeviceData {
    @SerializedName("os")
    public final String     mOs;
    @SerializedName("app")
    public final String     mApp;
    @SerializedName("category")
    public final String     mCategory;
    @SerializedName("hw")
    public final String     mHw;

    /**
     * Any JSONException from these reads reaches the caller; OspMonitorAlertData catches it when
     * it builds an alert.
     */
    public OspMonitorDeviceData(JSONObject jsonObject) throws JSONException {
        mOs = JsonUtils.getStringOrNull(jsonObject, "os");
        mApp = JsonUtils.getStringOrNull(jsonObject, "app");
        mCategory = JsonUtils.getStringOrNull(jsonObject, "category");
        mHw = JsonUtils.getStringOrNull(jsonObject, "hw");
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // os, hw and app are skipped when empty or equal to the literal "unknown" or "null", but
        // category is appended unchecked, so a null category prints as "null". For example,
        // "Android", "phone", "Pixel" and "Chrome" give "Android phone (Pixel ) using Chrome".
        if(!TextUtils.isEmpty(mOs) && !mOs.equals("unknown") && !mOs.equals("null")) {
            sb.append(mOs);
            sb.append(" ");
        }
        sb.append(mCategory);
        if(!TextUtils.isEmpty(mHw) && !mHw.equals("unknown") && !mHw.equals("null")) {
            sb.append(" (");
            sb.append(mHw);
            sb.append(" )");
        }

        if (!TextUtils.isEmpty(mApp) && !mApp.equals("unknown") && !mApp.equals("null")) {
            sb.append(" using ");
            sb.append(mApp);
        }
        return sb.toString();
    }
}
