/*
 * Represents one card-protector alert, built from a server JSON object by its constructor and
 * later flagged in place as dismissed or opened by the account summary. The constructor reads the
 * keys held in the constants below, several of which differ from the names in the Gson
 * annotations, and formats the scan time into a display string once. getAlertState maps only the
 * dismissed flag to CLEARED or NOT_HANDLED; updateAlert leaves the alert unchanged.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.LocaleUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CardProtectorAlertData implements IMonitorAlertData, Serializable {

    @SerializedName("id")
    public String mId;

    @SerializedName("severity")
    public String mSeverity;

    /**
     * Display text derived from mTimeMilliseconds; it stays null when scan_time is missing.
     */
    @SerializedName("time")
    public String mTime;

    /**
     * Epoch milliseconds from scan_time, 0 when absent; the account summary's comparator orders
     * undismissed alerts by this value.
     */
    @SerializedName("time_milli")
    public long mTimeMilliseconds;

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
     * Local-only flag: construction leaves it false, and only setOpenedAlert sets it to true.
     */
    @SerializedName("opened")
    private boolean isOpenedAlert;

    /*alert JSON keys*/
    public static final String CARD_GUARD_OWNER_ADDRESS_ISO2 = "country";
    public static final String CARD_GUARD_ADDRESS_ZIP_CODE = "zip_code";
    public static final String CARD_BIN = "bin";
    public static final String CARD_GUARD_EXPIRATION_DATE = "expiration_date";
    public static final String CARD_GUARD_PRICE = "card_price";
    public static final String CARD_GUARD_SCREEN1_BUTTON1 = "screen1_button1";
    public static final String CARD_GUARD_SCREEN1_BUTTON2 = "screen1_button2";
    public static final String CARD_GUARD_SCREEN1_HEADER = "screen1_header";
    /**
     * These two screen1 keys fill mMessageTitle and mMessageText.
     */
    public static final String CARD_GUARD_FIRST_TITLE = "screen1_first_title";
    public static final String CARD_GUARD_EXPLANATION_TITLE = "screen1_explanation_title";
    public static final String CARD_GUARD_ALERT_TYPE = "alert_type";
    public static final String CARD_GUARD_TIME = "scan_time";
    public static final String CARD_GUARD_OWNER_NAME = "owner_name";

    public CardProtectorAlertData(JSONObject data) {

        try {
            // A missing alert_id leaves mId null; the summary's id lookups then treat it as equal
            // to any other null id.
            mId = JsonUtils.getStringOrNull(data, "alert_id");
            mSeverity = JsonUtils.getStringOrNull(data, "severity");
            Long timeMillis = JsonUtils.getLongOrNull(data, CARD_GUARD_TIME);
            if (timeMillis != null) {
                mTimeMilliseconds = timeMillis;
                // Formatted once, with a medium date style and a short time style, in the locale
                // LocaleUtils returns; later locale changes do not update mTime.
                mTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleUtils.getDefaultLocale()).format(new Date(mTimeMilliseconds));
            }
            Boolean isDismiss = JsonUtils.getBooleanOrNull(data, "dismissed");
            // A missing dismissed key means the alert is not dismissed.
            mDismissed = (isDismiss != null) ? isDismiss : false;
            mMessageTitle = JsonUtils.getStringOrNull(data, CARD_GUARD_FIRST_TITLE);
            mMessageText = JsonUtils.getStringOrNull(data, CARD_GUARD_EXPLANATION_TITLE);

            mAddress = JsonUtils.getStringOrNull(data, CARD_GUARD_OWNER_ADDRESS_ISO2);
            mZipCode = JsonUtils.getStringOrNull(data, CARD_GUARD_ADDRESS_ZIP_CODE);
            mCardBin = JsonUtils.getStringOrNull(data, CARD_BIN);
            mCardExpiration = JsonUtils.getStringOrNull(data, CARD_GUARD_EXPIRATION_DATE);
            mCardPrice = JsonUtils.getStringOrNull(data, CARD_GUARD_PRICE);
            mScreen1Button1 = JsonUtils.getStringOrNull(data, CARD_GUARD_SCREEN1_BUTTON1);
            mScreen1Button2 = JsonUtils.getStringOrNull(data, CARD_GUARD_SCREEN1_BUTTON2);
            mScreen1Header = JsonUtils.getStringOrNull(data, CARD_GUARD_SCREEN1_HEADER);
            mAlertType = JsonUtils.getStringOrNull(data, CARD_GUARD_ALERT_TYPE);
            // mOwnerName is always empty after construction; it is not taken from the JSON.
            mOwnerName="";
            isOpenedAlert =false;

        } catch (JSONException e) {
            // A JSONException stops the assignments partway, leaving every later field at its
            // default of null, 0 or false.
            e.printStackTrace();
        }
    }

    /**
     * One-way: nothing here sets mDismissed back to false.
     */
    public void setAlertDismissed() {
        mDismissed = true;
    }

    @Override
    public void updateAlert(IMonitorAlertData alertData) {
        //no data to update
    }

    @Override
    public boolean isOpened() {
        return isOpenedAlert;
    }

    @Override
    public void setOpenedAlert() {
        this.isOpenedAlert = true;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public IAlertState getAlertState() {
        // Opened state does not affect the result; only dismissal does.
        return mDismissed ? IAlertState.CLEARED : IAlertState.NOT_HANDLED;
    }
}
