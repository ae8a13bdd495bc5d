/*
 * Holds the texts and metadata of one alert message: a main alert screen, three follow-up screens
 * (ignore, it's ok and protect me), a summary description, severity, type, title, text, isp and a
 * JSON array of concurrent account ids. The constructor fills every field from an org.json object
 * through JsonUtils. Each field reads the same key that its @SerializedName annotation names, so
 * the annotation and the constructor string must change together.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//========================================================================================================
// class OspMonitorTrainingAlertDataMessage
//========================================================================================================
public class OspMonitorTrainingAlertDataMessage
{
    /**
     * Fields starting with mainAlertScreen carry the texts of the first screen, including the
     * labels of its ok, protect and ignore buttons.
     */
    @SerializedName("main_alert_screen_title")
    public String mainAlertScreenTitle;

    @SerializedName("main_alert_screen_dynamic_text")
    public String mainAlertScreenDynamicText;

    @SerializedName("main_alert_screen_ok_button_text")
    public String mainAlertScreenOkButtonText;

    @SerializedName("main_alert_screen_protect_button_text")
    public String mainAlertScreenProtectButtonText;

    @SerializedName("main_alert_screen_ignore_button_text")
    public String mainAlertScreenIgnoreButtonText;

    @SerializedName("main_alert_screen_question_to_user_text")
    public String mainAlertScreenQuestionToUserText;

    @SerializedName("main_alert_screen_static_text")
    public String mainAlertScreenStaticText;

    /**
     * Kept as an org.json JSONArray rather than a Java list, and read with getJsonArrayOrNull
     * instead of the string helper.
     */
    @SerializedName("concurrent_account_ids")
    public JSONArray concurrentAccountIdsArr;

    @SerializedName("ignore_alert_screen_main_button_text")
    public String ignoreAlertScreenMainButtonText;

    @SerializedName("ignore_alert_screen_secondary_button_text")
    public String ignoreAlertScreenSecondaryButtonText;

    @SerializedName("ignore_alert_screen_static_text")
    public String ignoreAlertScreenStaticText;

    @SerializedName("ignore_alert_screen_title")
    public String ignoreAlertScreenTitle;

    @SerializedName("its_ok_alert_screen_main_button_text")
    public String itsOkAlertScreenMainButtonText;

    @SerializedName("its_ok_alert_screen_static_text")
    public String itsOkAlertScreenStaticText;

    @SerializedName("its_ok_alert_screen_title")
    public String itsOkAlertScreenTitle;

    @SerializedName("protect_me_alert_screen_main_button_text")
    public String protectMeAlertScreenMainButtonText;

    @SerializedName("protect_me_alert_screen_secondary_button_text")
    public String protectMeAlertScreenSecondaryButtonText;

    /**
     * The JSON key ends in text1 while the field is named StaticText1, so a rename must keep the
     * annotation and the constructor key in step or the value is no longer found.
     */
    @SerializedName("protect_me_alert_screen_text1")
    public String protectMeAlertScreenStaticText1;

    @SerializedName("protect_me_alert_screen_text2")
    public String protectMeAlertScreenStaticText2;

    @SerializedName("protect_me_alert_screen_title")
    public String protectMeAlertScreenTitle;

    @SerializedName("protect_me_alert_screen_dynamic_text")
    public String protectMeAlertScreenDynamicText;

    /**
     * The key's word order differs from the field name: screen_summary_description maps to
     * summaryScreenDescription.
     */
    @SerializedName("screen_summary_description")
    public String summaryScreenDescription;

    @SerializedName("severity")
    public String severity;

    @SerializedName("alert_type")
    public String alertType;

    @SerializedName("text")
    public String text;

    @SerializedName("title")
    public String title;

    @SerializedName("isp")
    public String isp;


    //----------------------------------------------------------------------------------------------------
    // class constructor
    //----------------------------------------------------------------------------------------------------
    public OspMonitorTrainingAlertDataMessage(JSONObject json)
    {
        // One try block covers every read, so a JSONException from any read stops the rest. Fields
        // read before the failure keep their values, the ones after it stay null, and the object
        // is still constructed.
        try
        {
            mainAlertScreenTitle = JsonUtils.getStringOrNull(json, "main_alert_screen_title");
            mainAlertScreenDynamicText = JsonUtils.getStringOrNull(json, "main_alert_screen_dynamic_text");
            mainAlertScreenOkButtonText = JsonUtils.getStringOrNull(json, "main_alert_screen_ok_button_text");
            mainAlertScreenProtectButtonText = JsonUtils.getStringOrNull(json, "main_alert_screen_protect_button_text");
            mainAlertScreenIgnoreButtonText = JsonUtils.getStringOrNull(json, "main_alert_screen_ignore_button_text");
            mainAlertScreenQuestionToUserText = JsonUtils.getStringOrNull(json, "main_alert_screen_question_to_user_text");
            mainAlertScreenStaticText = JsonUtils.getStringOrNull(json, "main_alert_screen_static_text");

            concurrentAccountIdsArr = JsonUtils.getJsonArrayOrNull( json, "concurrent_account_ids" );

            ignoreAlertScreenMainButtonText = JsonUtils.getStringOrNull(json, "ignore_alert_screen_main_button_text");
            ignoreAlertScreenSecondaryButtonText = JsonUtils.getStringOrNull(json, "ignore_alert_screen_secondary_button_text");
            ignoreAlertScreenStaticText = JsonUtils.getStringOrNull(json, "ignore_alert_screen_static_text");
            ignoreAlertScreenTitle = JsonUtils.getStringOrNull(json, "ignore_alert_screen_title");

            itsOkAlertScreenMainButtonText = JsonUtils.getStringOrNull(json, "its_ok_alert_screen_main_button_text");
            itsOkAlertScreenStaticText = JsonUtils.getStringOrNull(json, "its_ok_alert_screen_static_text");
            itsOkAlertScreenTitle = JsonUtils.getStringOrNull(json, "its_ok_alert_screen_title");

            protectMeAlertScreenMainButtonText = JsonUtils.getStringOrNull(json, "protect_me_alert_screen_main_button_text");
            protectMeAlertScreenSecondaryButtonText = JsonUtils.getStringOrNull(json, "protect_me_alert_screen_secondary_button_text");
            protectMeAlertScreenStaticText1 = JsonUtils.getStringOrNull(json, "protect_me_alert_screen_text1");
            protectMeAlertScreenStaticText2= JsonUtils.getStringOrNull(json, "protect_me_alert_screen_text2");
            protectMeAlertScreenTitle = JsonUtils.getStringOrNull(json, "protect_me_alert_screen_title");
            protectMeAlertScreenDynamicText  = JsonUtils.getStringOrNull(json, "protect_me_alert_screen_dynamic_text");

            summaryScreenDescription = JsonUtils.getStringOrNull(json, "screen_summary_description");

            // severity, alert_type, text, title and isp are read as plain strings, and no value is
            // checked against a set of known severities or types here.
            severity = JsonUtils.getStringOrNull(json, "severity");
            alertType = JsonUtils.getStringOrNull(json, "alert_type");
            text = JsonUtils.getStringOrNull(json, "text");
            title = JsonUtils.getStringOrNull(json, "title");
            isp = JsonUtils.getStringOrNull(json, "isp");
        }
        catch (JSONException e)
        {
            // The failure is only printed, so callers get a partly filled object and no signal,
            // and must cope with null fields.
            e.printStackTrace();
        }
    }


}
