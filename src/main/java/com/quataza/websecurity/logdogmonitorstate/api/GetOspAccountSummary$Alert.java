package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.p.b.a_2;
import com.quataza.websecurity.logdogcommon.p.e;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Holds the data of an alert object from the API  
 *
 */
public class GetOspAccountSummary$Alert {
    
    /**
     * Unique alert id
     */
    public String mId;

    /**
     * Describes the alert severity.
     */
    public String mSeverity;
    
    /**
     * The device of the alert.
     */
    public GetOspAccountSummary$Alert$Device mDevice;

    /**
     * Time of alert.
     */
    public Date mTime;

    /**
     * To allow various apps to format the time, include the actual string description of the time
     */
    public String mTimeString;
    
    /**
     * The location of the alert.
     */
    public String mLocation;
    
    /**
     * The IP of the alert.
     */
    public String mIp;
    
    /**
     * The message object of the alert.
     */
    public JSONObject mMessage;

    /**
     * i18n message title
     */
    public String mMessageTitle;
    
    /**
     * i18n message body
     */
    public String mMessageText;

    /**
     * Description of the alert.
     */
    public String mDescription;

    /**
     * Whether this alert has been dismissed.
     */
    public boolean mDismissed;

    /**
     * Alert type
     */
    public String mType;





    /**
     * Severity is taken from the nested message object; without one it stays null.
     */
    private void setSeverity(JSONObject json) throws JSONException {
    	JSONObject message = e.f(json, "message");
    	if (message != null) {
    		mSeverity = e.b(message, "severity");
    	}
    }

    /**
     * Builds an alert from one API alert entry.
     */
    public GetOspAccountSummary$Alert(JSONObject json) throws JSONException {

    	JSONObject details = e.f(json, "device");
        mId = e.b(json, "id");
        setSeverity(json);
        // No device object leaves mDevice null, so readers must check it.
        mDevice = details == null ? null : new GetOspAccountSummary$Alert$Device(details);
        mTimeString = e.b(json, "time");
        // The same time string is kept raw in mTimeString and parsed into mTime.
        mTime = a_2.a(e.b(json, "time"));
        mLocation = e.b(json, "location");
        mIp = e.b(json, "ip");
        mMessage = e.f(json, "message");
        // Title, text and alert_type are read from mMessage, which can be null when there is no
        // message object.
        mMessageTitle = e.b(mMessage, "title");
        mMessageText = e.b(mMessage, "text");
        mDescription = e.b(json, "description");
        mDismissed = e.a(json, "dismissed");
        mType = e.b(mMessage, "alert_type");

    }
}
