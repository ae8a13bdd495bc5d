/*
 * Models one account-monitoring alert, built from a server JSON object and carried as a Gson- and
 * Java-serializable value. The constructor copies flat fields and nests a device object and up to
 * two message objects, letting the training message override the severity, title, text and type
 * taken from the regular one. Local user actions set flags through the setters. updateAlert later
 * merges a fresh server copy while keeping dismissed and handled once they are set, and
 * getAlertState folds the flags into one IAlertState. Static helpers classify alert type strings.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorAlertData implements IMonitorAlertData, Serializable {

    @SerializedName("id")
    public String mId;

    @SerializedName("device")
    public OspMonitorDeviceData mDevice;

    /**
     * Private, so outside code reads it only through isContentAlertType; updateAlert copies it
     * from the newer alert.
     */
    @SerializedName("sub_type")
    private String subType;

    @SerializedName("severity")
    public String mSeverity;

    /**
     * The constructor fills this from the JSON key "time", while Gson would use the key named in
     * the annotation.
     */
    @SerializedName("time_string")
    public String mTimeString;

    @SerializedName("location")
    public String mLocation;

    @SerializedName("ip")
    public String mIp;

    /**
     * The severity, title, text and type of whichever message is present are copied into
     * mSeverity, mMessageTitle, mMessageText and mType, the training message taking precedence.
     */

    /**
     * Alert message
     */
    @SerializedName("message")
    public OspMonitorAlertDataMessage mMessage;
    /**
     * Alert message for training alerts
     */
    @SerializedName("trainingAlertMessage")
    public OspMonitorTrainingAlertDataMessage mTrainingAlertMessage;

    @SerializedName("message_title")
    public String mMessageTitle;

    @SerializedName("message_text")
    public String mMessageText;

    @SerializedName("type")
    public String mType;

    @SerializedName("description")
    public String mDescription;

    @SerializedName("dismissed")
    public boolean mDismissed;

    @SerializedName("link_to_content")
    public String mLinkToContent;

    @SerializedName("handled")
    public boolean mHandled;

    /*
     * If true indicates that this alert was handled locally and
     * we are waiting for the server to update
     */
    public boolean mPendingHandled;

    @SerializedName("ignored")
    public boolean mIgnored;

    /**
     * Only setOpenedAlert sets this to true; the constructor starts it false and updateAlert
     * leaves it as it is.
     */
    @SerializedName("opened")
    private boolean isOpenedAlert;

    /**
     * A JSONException from any read skips all later reads, so those fields keep their Java
     * defaults (null or false) and construction still completes.
     */
    public OspMonitorAlertData(JSONObject alertData) {
        try {
            JSONObject deviceData = JsonUtils.getJsonObjectOrNull(alertData, "device");
            mId = JsonUtils.getStringOrNull(alertData, "id");
            // With no device object mDevice stays null; a JSONException from OspMonitorDeviceData
            // is caught below.
            mDevice = (deviceData == null) ? null : new OspMonitorDeviceData(deviceData);
            mTimeString = JsonUtils.getStringOrNull(alertData, "time");
            mLocation = JsonUtils.getStringOrNull(alertData, "location");
            mIp = JsonUtils.getStringOrNull(alertData, "ip");
            mLinkToContent = JsonUtils.getStringOrNull(alertData, "link_to_content");
            subType = JsonUtils.getStringOrNull(alertData, "sub_type");
            JSONObject messageData = JsonUtils.getJsonObjectOrNull(alertData, "message");
            JSONObject trainingMessageData = JsonUtils.getJsonObjectOrNull(alertData, "trainingAlertMessage");
            if (messageData != null) {
                mMessage = new OspMonitorAlertDataMessage(messageData);
                mSeverity = mMessage.severity;
                mMessageTitle = mMessage.title;
                mMessageText = mMessage.text;
                mType = mMessage.alertType;
            }

            // Runs after the regular message, so when both are present the training values win
            // even if they are null. For example, a message with severity "low" and a training
            // message with "high" leave mSeverity "high".
            if (trainingMessageData != null) {
                mTrainingAlertMessage = new OspMonitorTrainingAlertDataMessage(trainingMessageData);
                mSeverity = mTrainingAlertMessage.severity;
                mMessageTitle = mTrainingAlertMessage.title;
                mMessageText = mTrainingAlertMessage.text;
                mType = mTrainingAlertMessage.alertType;
            }
            mDescription = JsonUtils.getStringOrNull(alertData, "description");
            // A missing dismissed flag becomes false; handled below follows the same pattern.
            Boolean dismissed = JsonUtils.getBooleanOrNull(alertData, "dismissed");
            if(dismissed != null) {
                mDismissed = dismissed;
            } else {
                mDismissed = false;
            }

            Boolean handled = JsonUtils.getBooleanOrNull(alertData, "handled");
            if(handled != null) {
                mHandled = handled;
            } else {
                mHandled = false;
            }

            mPendingHandled = false;
            mIgnored = false;
            isOpenedAlert = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a local handle the server has not yet confirmed; getAlertState reports HANDLED for it,
     * and the next updateAlert clears it.
     */
    public void setPendingAlertHandled() {
        mPendingHandled = true;
    }

    /**
     * Marks the alert as handled locally.
     */
    public void setAlertHandled() {
        mHandled = true;
    }

    /**
     * Marks the alert as ignored locally.
     */
    public void setAlertIgnored() {
        mIgnored = true;
    }

    /**
     * getAlertState checks this flag first, so the alert reports CLEARED whatever its other flags
     * are; updateAlert never resets it.
     */
    public void setAlertDismissed() {
        mDismissed = true;
    }

    /**
     * The argument must be an OspMonitorAlertData, or the casts throw ClassCastException. mId,
     * mIgnored and the opened flag are kept, and every content field is replaced, even by null.
     */
    @Override
    public void updateAlert(IMonitorAlertData updatedAlertData) {
        // Dismissed and handled flags are only taken over while not already set locally
        if(!mDismissed) {
            mDismissed = ((OspMonitorAlertData) updatedAlertData).mDismissed;
        }
        // For example, with pending true, mHandled false and the server copy not handled, the
        // alert moves from HANDLED to NOT_HANDLED (or IGNORED).
        mPendingHandled = false;
        if (!mHandled) {
            mHandled = ((OspMonitorAlertData) updatedAlertData).mHandled;
        }

        mDevice = ((OspMonitorAlertData) updatedAlertData).mDevice;
        mMessage = ((OspMonitorAlertData) updatedAlertData).mMessage;
        mMessageText = ((OspMonitorAlertData) updatedAlertData).mMessageText;
        mMessageTitle = ((OspMonitorAlertData) updatedAlertData).mMessageTitle;
        mDescription = ((OspMonitorAlertData) updatedAlertData).mDescription;
        mType = ((OspMonitorAlertData) updatedAlertData).mType;

        mTimeString = ((OspMonitorAlertData) updatedAlertData).mTimeString;
        mLocation = ((OspMonitorAlertData) updatedAlertData).mLocation;
        mIp = ((OspMonitorAlertData) updatedAlertData).mIp;
        mSeverity = ((OspMonitorAlertData) updatedAlertData).mSeverity;
        mTrainingAlertMessage = ((OspMonitorAlertData) updatedAlertData).mTrainingAlertMessage;
        subType = ((OspMonitorAlertData) updatedAlertData).subType;
        mLinkToContent = ((OspMonitorAlertData) updatedAlertData).mLinkToContent;
    }

    /**
     * This method checks if the alert is mismatch or concurrent or TOR or proxy.
     *
     * @return true if the given type is mismatch or concurrent or TOR or proxy, otherwise returns false.
     */
    public static boolean isAlertTypeIsConcurrentMismatchTorOrProxy(String type) {
        // TextUtils.equals compares null against a literal as unequal, so a null type yields false
        // here and in isConcurrentAlertType.
        return TextUtils.equals(type, "mismatch_precise_location")
                || TextUtils.equals(type, "mismatch_ip_location")
                || isConcurrentAlertType(type)
                || TextUtils.equals(type, "tor_proxy_ip")
                || TextUtils.equals(type, "anonymous_proxy_ip");
    }

    /**
     * This methods checks if the given alert type is concurrent
     */
    public static boolean isConcurrentAlertType(String type) {
        return TextUtils.equals(type, "concurrent_ip_location")
                || TextUtils.equals(type, "concurrent_precise_location")
                || TextUtils.equals(type, "concurrent_isp");
    }

    /**
     * Checks if the alert sub type is content
     */
    public boolean isContentAlertType() {
        return TextUtils.equals(subType, "content");
    }

    public boolean isTrainingAlert() {
        // An alert carrying both messages counts as regular, even though the training message
        // supplied its severity, title, text and type.
        return (mTrainingAlertMessage != null && mMessage == null);
    }

    /**
     * Tells whether the alert was handled by user, i.e.
     * it was dismissed or handled
     */
    public boolean isAlertHandledByUser() {
        // Unlike getAlertState, this does not count a pending local handle.
        return mDismissed || mHandled;
    }

    /**
     * @return The description if present, otherwise the summary screen description of the message
     */
    public String getSummaryAlertType() {
        // The sources are tried in order: a non-empty description, then the regular message's
        // summary returned as it is (even null or empty), then a non-empty training summary, and
        // otherwise "".
        if (!TextUtils.isEmpty(mDescription)) {
            return mDescription;
        } else if (mMessage != null) {
            return mMessage.summaryScreenDescription;
        } else if (mTrainingAlertMessage != null && !TextUtils.isEmpty(mTrainingAlertMessage.summaryScreenDescription)) {
            return mTrainingAlertMessage.summaryScreenDescription;
        } else {
            return "";
        }
    }

    @Override
    public boolean isOpened() {
        return isOpenedAlert;
    }

    @Override
    public void setOpenedAlert() {
        isOpenedAlert = true;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public IAlertState getAlertState() {
        // The flags are checked in priority order: dismissed gives CLEARED, handled or pending
        // gives HANDLED, and ignored gives IGNORED. An alert that is both ignored and dismissed
        // reports CLEARED, and one that is ignored and pending reports HANDLED.
        return mDismissed ? IAlertState.CLEARED :
                mHandled ? IAlertState.HANDLED :
                        mPendingHandled ? IAlertState.HANDLED :
                                mIgnored ? IAlertState.IGNORED :
                                        IAlertState.NOT_HANDLED;

    }
}
