/*
 * Holds the account's last activity read from JSON: a parsed timestamp, short locale-formatted
 * date and time strings made from it, and the location, network and browser details as plain
 * strings.
 */
package com.quataza.monitorstate.accountdata;

import com.google.a.a.b_2;
import com.quataza.util.HashUtils;
import com.quataza.util.JsonHelper;
import com.quataza.util.locale.LocaleHelper;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorLastActivityData {

	/**
	 * Both date and time are derived from this value rather than read from JSON.
	 */
	@b_2(a = "full_time")
	public Date fullTime;
	
	@b_2(a = "date")
    public String date;
	 
	@b_2(a = "ip")
    public String ip;
	 
	@b_2(a = "time")
	public String time;
	 
	@b_2(a = "location")
    public String location;
	 
	@b_2(a = "isp")
    public String isp;
	
	@b_2(a = "browser")
	public String browser;
	
	@b_2(a = "browser_ver")
	public String browserVersion;
	
	@b_2(a = "platform")
	public String platform;
	
	@b_2 (a="device_category")
	public String deviceCategory;
	
	/**
	 * fullTime has to be parsed before date and time are formatted, because both are made from it
	 * with the short style of LocaleHelper's locale. The browser version is read from the key
	 * "browserVersion". A JSONException skips the remaining assignments.
	 */
	public void setLastActivityData(JSONObject json){
		try {
			fullTime = HashUtils.parseDate(JsonHelper.getString(json, "time"));
			date = DateFormat.getDateInstance(DateFormat.SHORT, LocaleHelper.getLocale()).format(fullTime);
			time = DateFormat.getTimeInstance(DateFormat.SHORT, LocaleHelper.getLocale()).format(fullTime);
			
			location = JsonHelper.getString(json, "location");
			ip = JsonHelper.getString(json, "ip");
			isp = JsonHelper.getString(json, "isp");
			browser = JsonHelper.getString(json, "browser");
			browserVersion =JsonHelper.getString(json, "browserVersion");
			platform = JsonHelper.getString(json, "platform");
			deviceCategory = JsonHelper.getString(json, "device_category");
			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
