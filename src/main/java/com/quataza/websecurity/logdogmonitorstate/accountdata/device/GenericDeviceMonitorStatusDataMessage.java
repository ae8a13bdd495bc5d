/*
 * Holds the three texts of a device status alert screen (title, details and button label), filled
 * by Gson from the message object nested in each status entry.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//========================================================================================================
// class GenericDeviceMonitorStatusDataMessage
//========================================================================================================
public class GenericDeviceMonitorStatusDataMessage implements Serializable
{
	@SerializedName("alert_screen_details_text")
	public String alertScreenDetailsText;

	@SerializedName("alert_screen_title")
	public String alertScreenTitle;

	@SerializedName("alert_screen_button_text")
	public String alertScreenButtonText;
}
