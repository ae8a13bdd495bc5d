/*
 * Describes one card-protector alert, built from a server JSON object and also storable through
 * Gson and Java serialization. The constructor reads each value by the incoming key named in the
 * constants. The SerializedName annotations give different keys for the stored form; for example,
 * "country" is read into the field stored as "address".
 */
package com.quataza.monitorstate.accountdata;

import com.google.gson.annotations.SerializedName;
import com.quataza.h.JsonHelper;
import com.quataza.h.a.LocaleHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CardProtectorAlertData implements IMonitorAlertData, Serializable {

    /**
     * Keys of the incoming alert JSON, not of the stored form.
     */
    public static final String CARD_GUARD_ALERT_TYPE = "alert_type";
    public static final String CARD_GUARD_TIME = "scan_time";
    public static final String CARD_GUARD_FIRST_TITLE = "screen1_first_title";
    public static final String CARD_GUARD_EXPLANATION_TITLE = "screen1_explanation_title";
    public static final String CARD_GUARD_OWNER_ADDRESS_ISO2 = "country";
    public static final String CARD_GUARD_ADDRESS_ZIP_CODE = "zip_code";
    public static final String CARD_BIN = "bin";
    public static final String CARD_GUARD_EXPIRATION_DATE = "expiration_date";
    public static final String CARD_GUARD_PRICE = "card_price";
    public static final String CARD_GUARD_SCREEN1_BUTTON1 = "screen1_button1";
    public static final String CARD_GUARD_SCREEN1_BUTTON2 = "screen1_button2";
    public static final String CARD_GUARD_SCREEN1_HEADER = "screen1_header";
    public static final String CARD_GUARD_OWNER_NAME = "owner_name";

    /**
     * Public fields that CardProtectorAccountSummaryData reads directly for matching, sorting,
     * counting and severity.
     */
    @SerializedName("id")
    public String mId;
    @SerializedName("severity")
    public String mSeverity;
    @SerializedName("time_milli")
    public long mTimeMilliseconds;
    @SerializedName("time")
    public String mTime;
    @SerializedName("dismissed")
    public boolean mDismissed;
    @SerializedName("message_title")
    public String mMessageTitle;
    @SerializedName("message_text")
    public String mMessageText;
    @SerializedName("address")
    public String mAddress;
    @SerializedName("zip_code")
    public String mZipCode;
    @SerializedName("card_bin")
    public String mCardBin;
    @SerializedName("card_expiration")
    public String mCardExpiration;
    @SerializedName("card_price")
    public String mCardPrice;
    @SerializedName("screen_one_button_one")
    public String mScreen1Button1;
    @SerializedName("screen_one_button_two")
    public String mScreen1Button2;
    @SerializedName("screen_one_header")
    public String mScreen1Header;
    @SerializedName("alert_type")
    public String mAlertType;
    @SerializedName("owner_name")
    public String mOwnerName;

    /**
     * The id comes from "alert_id" and the time from "scan_time". Without a time,
     * mTimeMilliseconds stays 0 and mTime stays null. mTime is the same moment pre-formatted with
     * a medium date and short time in the locale from LocaleHelper. A JSONException leaves the
     * fields after the failing read unset.
     */
    public CardProtectorAlertData(JSONObject jSONObject) {
        try {
            mId = JsonHelper.getString(jSONObject, "alert_id");
            mSeverity = JsonHelper.getString(jSONObject, "severity");
            Long time = JsonHelper.getLong(jSONObject, "scan_time");
            if (time != null) {
                mTimeMilliseconds = time;
                Date date = new Date(mTimeMilliseconds);
                DateFormat dateFormat = DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM,
                        DateFormat.SHORT,
                        LocaleHelper.getLocale());
                mTime = dateFormat.format(date);
            }

            // A missing "dismissed" value counts as still active.
            Boolean dismissed = JsonHelper.getBoolean(jSONObject, "dismissed");

            if (dismissed != null) {
                mDismissed = dismissed;
            } else {
                mDismissed = false;
            }

            mMessageTitle=JsonHelper.getString(jSONObject, CARD_GUARD_FIRST_TITLE);
            mMessageText=JsonHelper.getString(jSONObject, CARD_GUARD_EXPLANATION_TITLE);
            mAddress=JsonHelper.getString(jSONObject, CARD_GUARD_OWNER_ADDRESS_ISO2);
            mZipCode=JsonHelper.getString(jSONObject, CARD_GUARD_ADDRESS_ZIP_CODE);
            mCardBin=JsonHelper.getString(jSONObject,CARD_BIN);
            mCardExpiration=JsonHelper.getString(jSONObject,CARD_GUARD_EXPIRATION_DATE);
            mCardPrice=JsonHelper.getString(jSONObject,CARD_GUARD_PRICE);
            mScreen1Button1=JsonHelper.getString(jSONObject, CARD_GUARD_SCREEN1_BUTTON1);
            mScreen1Button2=JsonHelper.getString(jSONObject,CARD_GUARD_SCREEN1_BUTTON2);
            mScreen1Header=JsonHelper.getString(jSONObject,CARD_GUARD_SCREEN1_HEADER);
            mAlertType=JsonHelper.getString(jSONObject,CARD_GUARD_ALERT_TYPE);
            // Owner name is never read from the JSON and is always an empty string.
            mOwnerName="";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-way: nothing here clears the flag again. CardProtectorAccountSummaryData calls it when
     * an alert is dismissed.
     */
    public void setAlertDismissed() {
        mDismissed = true;
    }
}
