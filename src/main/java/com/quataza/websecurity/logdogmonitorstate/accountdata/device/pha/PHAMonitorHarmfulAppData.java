/*
 * Describes one harmful app as Gson maps it: package name, name, install time, installed flag and
 * a message with a description. As an alert it is keyed by package name, always reads as opened
 * and reports an UNAVAILABLE state, so it keeps no per-alert state.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;

import java.io.Serializable;

//========================================================================================================
//class PHAMonitorHarmfulAppData
//========================================================================================================
public class PHAMonitorHarmfulAppData implements IPHAMonitorAppData, Serializable
{
	@SerializedName("message")
	public PHAMonitorAppDataMessage message;

	/**
	 * Returned by getAppInstallDate and used by PHAMonitorSummaryData to sort apps newest first.
	 */
	@SerializedName("install_time_milli")
	public long installTimeMilli;
	
	@SerializedName("is_installed")
	public boolean isInstalled;

	@SerializedName("name")
	public String name;

	@SerializedName("package_name")
	public String packageName;

	@Override
	public String getAppName() 
	{
		return name;
	}

	@Override
	public String getAppPackageName() 
	{
		return packageName;
	}

	@Override
	public long getAppInstallDate() 
	{
		return installTimeMilli;
	}



	//----------------------------------------------------------------------------------------------------
	// IMonitorAlertData
	//----------------------------------------------------------------------------------------------------

	@Override
	public void updateAlert(IMonitorAlertData newAlertData) 
	{

	}

	@Override
	public String getId() 
	{
		// The package name doubles as the alert id, so getAlert lookups pass a package name.
		return packageName;
	}

	@Override
	public boolean isOpened()
	{
		return true;
	}

	/**
	 * Does nothing, and isOpened returns true regardless.
	 */
	@Override
	public void setOpenedAlert() 
	{
	}

	@Override
	public IAlertState getAlertState() 
	{
		return IAlertState.UNAVAILABLE;
	}
}
