/*
 * Holds the text and metadata of an alert's message, one public field per JSON key, each filled by
 * the constructor from the key of the same name. OspMonitorAlertData copies four of these fields,
 * severity, title, text and alertType, into its own fields; the rest are kept only for display.
 */
package com.quataza.monitorstate.accountdata;

import com.google.a.a.b_2;
import com.quataza.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorAlertDataMessage {
	
	@b_2(a="screen1_header")
	public String screen1Header;
	
	/**
	 * This is the only numeric field; when its key is missing it is 0 instead of null.
	 */
	@b_2(a="screen1_time")
	public long screen1Time;
	
	@b_2(a="screen1_title2")
	public String screen1Title2;
	
	@b_2(a="screen1_text2")
	public String screen1Text2;
	
	@b_2(a="screen1_button1")
	public String screen1Button1;
	
	@b_2(a="screen1_button2")
	public String screen1Button2;
	
	@b_2(a="alert_desc")
	public String alertDesc;
	
	@b_2(a="time")
	public String time;
	
	@b_2(a="location")
	public String location;
	
	@b_2(a="ip")
	public String ip;
	
	@b_2(a="isp")
	public String isp;
	
	@b_2(a="app")
	public String app;
	
	@b_2(a="osp")
	public String osp;
	
	@b_2(a="os")
	public String os;
	
	@b_2(a="category")
	public String category;
	
	@b_2(a="screen1_cause_field")
	public String screen1CauseField;
	
	@b_2(a="screen1_cause_value")
	public String screen1CauseValue;
	
	@b_2(a="screen1_text1")
	public String screen1Text1;
	
	@b_2(a="more_info")
	public String moreInfo;
	
	@b_2(a="from_time")
	public String fromTime;
	
	@b_2(a="to_time")
	public String toTime;
	
	@b_2(a="screen2_header")
	public String screen2header;
	
	@b_2(a="screen2_title")
	public String screen2title;
	
	@b_2(a="screen2_text1")
	public String screen2Text1;
	
	@b_2(a="screen2_text2")
	public String screen2Text2;
	
	@b_2(a="screen2_text3")
	public String screen2Text3;
	
	@b_2(a="screen2_button1")
	public String screen2Button1;
	
	@b_2(a="screen2_button2")
	public String screen2Button2;
	
	@b_2(a="screen2_button3")
	public String screen2Button3;
	
	@b_2(a="alert_details_text")
	public String alertDetailsText;
	
	/**
	 * The values "alert" and "warning" rank first and second in OspAlertComparator, and "alert"
	 * decides whether the account reports ALERT severity.
	 */
	@b_2(a="severity")
	public String severity;
	
	/**
	 * The value "third_party_app" decides whether an alert is handled by MANAGE_APP or by
	 * CHANGED_PASSWORD.
	 */
	@b_2(a="alert_type")
	public String alertType;

	@b_2(a="screen1_title1")
	public String screen1Title1;
	
	@b_2(a="text")
	public String text;
	
	@b_2(a="title")
	public String title;
	
	
		
	/**
	 * Every key is read in a fixed order inside one try block. A JSONException stops the reading,
	 * so the fields after the failing key stay null (or 0 for screen1Time), and the constructor
	 * still returns normally. The caller then copies severity, title, text and alertType, which
	 * may be null in that case.
	 */
	public OspMonitorAlertDataMessage(JSONObject alertMessage) {
		try {
			screen1Header = JsonHelper.getString(alertMessage, "screen1_header");
			Long screen1TimeHolder = JsonHelper.getLong(alertMessage, "screen1_time");
			screen1Time = (screen1TimeHolder == null) ? 0 : screen1TimeHolder.longValue();
			screen1Title2 = JsonHelper.getString(alertMessage, "screen1_title2");
			screen1Text2 = JsonHelper.getString(alertMessage, "screen1_text2");
			screen1Button1 = JsonHelper.getString(alertMessage, "screen1_button1");
			screen1Button2 = JsonHelper.getString(alertMessage, "screen1_button2");
			alertDesc = JsonHelper.getString(alertMessage, "alert_desc");
			time = JsonHelper.getString(alertMessage, "time");
			location = JsonHelper.getString(alertMessage, "location");
			ip = JsonHelper.getString(alertMessage, "ip");
			isp = JsonHelper.getString(alertMessage, "isp");
			app = JsonHelper.getString(alertMessage, "app");
			osp = JsonHelper.getString(alertMessage, "osp");
			os = JsonHelper.getString(alertMessage, "os");
			category = JsonHelper.getString(alertMessage, "category");
			screen1CauseField = JsonHelper.getString(alertMessage, "screen1_cause_field");
			screen1CauseValue = JsonHelper.getString(alertMessage, "screen1_cause_value");
			screen1Text1 = JsonHelper.getString(alertMessage, "screen1_text1");
			moreInfo = JsonHelper.getString(alertMessage, "more_info");
			fromTime = JsonHelper.getString(alertMessage, "from_time");
			toTime = JsonHelper.getString(alertMessage, "to_time");
			screen2header = JsonHelper.getString(alertMessage, "screen2_header");
			screen2title = JsonHelper.getString(alertMessage, "screen2_title");
			screen2Text1 = JsonHelper.getString(alertMessage, "screen2_text1");
			screen2Text2 = JsonHelper.getString(alertMessage, "screen2_text2");
			screen2Text3 = JsonHelper.getString(alertMessage, "screen2_text3");
			screen2Button1 = JsonHelper.getString(alertMessage, "screen2_button1");
			screen2Button2 = JsonHelper.getString(alertMessage, "screen2_button2");
			screen2Button3 = JsonHelper.getString(alertMessage, "screen2_button3");
			alertDetailsText = JsonHelper.getString(alertMessage, "alert_details_text");
			// The fields from severity down to title are read near the end of the block, so they
			// are among the first to be left null if an earlier key fails.
			severity = JsonHelper.getString(alertMessage, "severity");
			alertType = JsonHelper.getString(alertMessage, "alert_type");
			screen1Title1 = JsonHelper.getString(alertMessage, "screen1_title1");
			text = JsonHelper.getString(alertMessage, "text");
			title = JsonHelper.getString(alertMessage, "title");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
