/*
 * Holds the texts and values of one alert message for its detail and summary screens, read field
 * by field from a JSON object. OspMonitorAlertData copies severity, alert type, title and text
 * from it and uses summaryScreenDescription for its summary. The Gson annotations name the keys
 * used for serialization, but the constructor reads its own literal keys, so renaming a key means
 * changing both places.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorAlertDataMessage {

    /**
     * Summary Title
     */
    @SerializedName("screen1_title1")
    public String screen1Title1;
    /**
     * Summary Body 1
     */
    @SerializedName("screen1_text1")
    public String screen1Text1;
    @SerializedName("app")
    public String app;
    @SerializedName("osp")
    public String osp;
    @SerializedName("isp")
    public String isp;
    @SerializedName("concurrent_account_ids_json_array")
    public JSONArray concurrentAccountsId;
    @SerializedName("os")
    public String os;
    /**
     * Device Category
     */
    @SerializedName("category")
    public String category;
    @SerializedName("time")
    public String time;
    /**
     * The cause field of this alert
     */
    @SerializedName("screen1_cause_field")
    public String screen1CauseField;
    /**
     * The value of the cause that caused this alert
     */
    @SerializedName("screen1_cause_value")
    public String screen1CauseValue;
    @SerializedName("location")
    public String location;
    @SerializedName("ip")
    public String ip;

    @SerializedName("screen1_header")
    public String screen1Header;
    /**
     * This is a primitive, so 0 also stands for a missing screen1_time.
     */
    @SerializedName("screen1_time")
    public long screen1Time;
    @SerializedName("screen1_title2")
    public String screen1Title2;
    @SerializedName("screen1_text2")
    public String screen1Text2;
    @SerializedName("screen1_button1")
    public String screen1Button1;
    @SerializedName("screen1_button2")
    public String screen1Button2;
    @SerializedName("alert_desc")
    public String alertDesc;
    @SerializedName("more_info")
    public String moreInfo;
    @SerializedName("from_time")
    public String fromTime;
    @SerializedName("to_time")
    public String toTime;
    @SerializedName("screen2_header")
    public String screen2header;
    @SerializedName("screen2_title")
    public String screen2title;
    @SerializedName("screen2_text1")
    public String screen2Text1;
    @SerializedName("screen2_text2")
    public String screen2Text2;
    @SerializedName("screen2_text3")
    public String screen2Text3;
    @SerializedName("screen2_button1")
    public String screen2Button1;
    @SerializedName("screen2_button2")
    public String screen2Button2;
    @SerializedName("screen2_button3")
    public String screen2Button3;

    @SerializedName("alert_details_text")
    public String alertDetailsText;

    /**
     * The alert severity
     */
    @SerializedName("severity")
    public String severity;
    /**
     * The alert type
     */
    @SerializedName("alert_type")
    public String alertType;

    /**
     * Copied into OspMonitorAlertData.mMessageTitle unless a training message overrides it; text
     * below goes to mMessageText in the same way.
     */
    @SerializedName("title")
    public String title;
    @SerializedName("text")
    public String text;

    /**
     * In case this is a 3rd party app alert, this specifies the permission(s) given to the 3rd party app.
     */
    @SerializedName("third_party_app_permissions")
    public JSONArray thirdPartyAppPermissions;

    /**
     * In case this is a 3rd party app alert, this specifies the app's name.
     */
    @SerializedName("third_party_app_name")
    public String thirdPartyAppName;
    /**
     * Returned by OspMonitorAlertData.getSummaryAlertType when the alert has no non-empty
     * description.
     */
    @SerializedName("screen_summary_description")
    public String summaryScreenDescription;

    /**
     * On a JSONException the remaining assignments are skipped, so those fields keep null (or 0
     * for screen1Time) and the error does not reach the caller.
     */
    public OspMonitorAlertDataMessage(JSONObject data) {
        try {
            this.screen1Header = JsonUtils.getStringOrNull(data, "screen1_header");
            // The value is read as a boxed Long so that a missing value can be mapped to 0;
            // unboxing a null Long directly would throw NullPointerException.
            Long time = JsonUtils.getLongOrNull(data, "screen1_time");
            this.screen1Time = (time != null) ? time.longValue() : 0;
            this.screen1Title2 = JsonUtils.getStringOrNull(data, "screen1_title2");
            this.screen1Text2 = JsonUtils.getStringOrNull(data, "screen1_text2");
            this.screen1Button1 = JsonUtils.getStringOrNull(data, "screen1_button1");
            this.screen1Button2 = JsonUtils.getStringOrNull(data, "screen1_button2");
            this.alertDesc = JsonUtils.getStringOrNull(data, "alert_desc");

            // These "time", "location" and "ip" keys belong to the message object and are separate
            // from the same-named keys that OspMonitorAlertData reads from the outer alert.
            this.time = JsonUtils.getStringOrNull(data, "time");
            this.location = JsonUtils.getStringOrNull(data, "location");
            this.ip = JsonUtils.getStringOrNull(data, "ip");
            this.isp = JsonUtils.getStringOrNull(data, "isp");
            this.app = JsonUtils.getStringOrNull(data, "app");
            this.osp = JsonUtils.getStringOrNull(data, "osp");
            this.os = JsonUtils.getStringOrNull(data, "os");

            this.category = JsonUtils.getStringOrNull(data, "category");
            this.screen1CauseField = JsonUtils.getStringOrNull(data, "screen1_cause_field");
            this.screen1CauseValue = JsonUtils.getStringOrNull(data, "screen1_cause_value");
            this.screen1Text1 = JsonUtils.getStringOrNull(data, "screen1_text1");

            this.moreInfo = JsonUtils.getStringOrNull(data, "more_info");
            this.fromTime = JsonUtils.getStringOrNull(data, "from_time");
            this.toTime = JsonUtils.getStringOrNull(data, "to_time");
            this.screen2header = JsonUtils.getStringOrNull(data, "screen2_header");
            this.screen2title = JsonUtils.getStringOrNull(data, "screen2_title");
            this.screen2Text1 = JsonUtils.getStringOrNull(data, "screen2_text1");
            this.screen2Text2 = JsonUtils.getStringOrNull(data, "screen2_text2");
            this.screen2Text3 = JsonUtils.getStringOrNull(data, "screen2_text3");
            this.screen2Button1 = JsonUtils.getStringOrNull(data, "screen2_button1");
            this.screen2Button2 = JsonUtils.getStringOrNull(data, "screen2_button2");
            this.screen2Button3 = JsonUtils.getStringOrNull(data, "screen2_button3");
            this.alertDetailsText = JsonUtils.getStringOrNull(data, "alert_details_text");

            // These four values (severity, alert type, title and text) are the ones
            // OspMonitorAlertData copies into its own fields.
            this.severity = JsonUtils.getStringOrNull(data, "severity");
            this.alertType = JsonUtils.getStringOrNull(data, "alert_type");
            this.screen1Title1 = JsonUtils.getStringOrNull(data, "screen1_title1");
            this.text = JsonUtils.getStringOrNull(data, "text");
            this.title = JsonUtils.getStringOrNull(data, "title");

            // Read from the key "concurrent_screen1_account_ids", not from the key named in the
            // field's annotation.
            this.concurrentAccountsId = JsonUtils.getJsonArrayOrNull(data, "concurrent_screen1_account_ids");

            // Kept as an org.json JSONArray rather than copied into a list, unlike the permissions
            // in OspMonitorThirdPartyAppsData, so callers index it with JSONArray methods.
            this.thirdPartyAppPermissions = JsonUtils.getJsonArrayOrNull(data, "third_party_app_permissions");
            this.thirdPartyAppName = JsonUtils.getStringOrNull(data, "third_party_app_name");
            this.summaryScreenDescription = JsonUtils.getStringOrNull(data, "screen_summary_description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
