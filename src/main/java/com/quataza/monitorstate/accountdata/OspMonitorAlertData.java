/*
 * Holds one alert read from JSON. Its severity, title, text and type are copied from the nested
 * message, and the three status flags can only be set to true, through the setters, by the account
 * summary's handling code.
 */
package com.quataza.monitorstate.accountdata;

import com.google.a.a.b_2;
import com.quataza.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorAlertData implements IMonitorAlertData, Serializable {
	
	@b_2(a="id")
	public String mId;
	
	@b_2(a="device")
	public OspMonitorDeviceData mDevice;
	
	@b_2(a="time_string")
	public String mTimeString;
	
	@b_2(a="location")
	public String mLocation;
	
	@b_2(a="ip")
	public String mIp;
	
	@b_2(a="message")
	public OspMonitorAlertDataMessage mMessage;
	
	@b_2(a="severity")
	public String mSeverity;
	
	@b_2(a="message_title")
	public String mMessageTitle;
	
	@b_2(a="message_text")
	public String mMessageText;
	
	@b_2(a="description")
	public String mDescription;
	
	@b_2(a="dismissed")
	public boolean mDismissed;
	
	@b_2(a="type")
    public String mType;	
	
	@b_2(a="ignored")
    public boolean mIgnored;
    
    @b_2(a="handled")
    public boolean mHandled;
	
	/**
	 * The alert's time comes from the "time" key, and a missing "device" object gives a null
	 * mDevice. A message object is built even when "message" is absent. If a JSONException is
	 * raised, the fields after that point keep their defaults.
	 */
	public OspMonitorAlertData(JSONObject alertObj) {
		try {
			final JSONObject jsonDevice = JsonHelper.getJSONObject(alertObj, "device");			
			
			mId = JsonHelper.getString(alertObj, "id");
			mDevice = (jsonDevice == null) ? null : new OspMonitorDeviceData(jsonDevice);
			mTimeString = JsonHelper.getString(alertObj, "time");
			mLocation = JsonHelper.getString(alertObj, "location");
			mIp = JsonHelper.getString(alertObj, "ip");
			mMessage = new OspMonitorAlertDataMessage(JsonHelper.getJSONObject(alertObj, "message"));
			mSeverity = mMessage.severity;
			mMessageTitle = mMessage.title;
			mMessageText = mMessage.text;
			mDescription = JsonHelper.getString(alertObj, "description");
			mDismissed = JsonHelper.getBoolean(alertObj, "dismissed");
			// mType is compared with "third_party_app" to decide which handling reason applies to
			// this alert.
			mType = mMessage.alertType;
	        // Only "dismissed" is read from JSON; ignored and handled always start false on a
	        // newly parsed alert.
	        mIgnored = false;
	        mHandled = false;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * None of the setters can clear a flag, so once an alert is done it stays done for as long as
	 * this object is held.
	 */
	public void setAlertHandled() {
        mHandled = true;
    }
    
    public void setAlertIgnored() {
        mIgnored = true;
    }
    
    public void setAlertDismissed() {
        mDismissed = true;
    }

}
