/*
 * Holds the description text nested under message in a harmful app entry, filled by Gson from the
 * description key.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//========================================================================================================
// class PHAMonitorAppDataMessage
//========================================================================================================
public class PHAMonitorAppDataMessage implements Serializable
{
	@SerializedName("description")
	public String description;
}
