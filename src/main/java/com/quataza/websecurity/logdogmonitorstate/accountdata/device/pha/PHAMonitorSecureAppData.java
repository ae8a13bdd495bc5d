/*
 * Describes one app listed as secure, with the same package name, name, install time and installed
 * flag as a harmful entry but no message. Its alert methods mirror the harmful entry: the package
 * name is the id, it always reads as opened and its state is UNAVAILABLE.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;

import java.io.Serializable;

//========================================================================================================
//class PHAMonitorSecureAppData
//========================================================================================================
public class PHAMonitorSecureAppData implements IMonitorAlertData, IPHAMonitorAppData, Serializable
{
	@SerializedName("install_time_milli")
	public long installTimeMilli;
	
	@SerializedName("is_installed")
	public boolean isInstalled;

	@SerializedName("name")
	public String name;

	@SerializedName("package_name")
	public String packageName;

	@Override
	public String getId() 
	{
		return packageName;
	}

	@Override
	public boolean isOpened()
	{
		return true;
	}

	@Override
	public void setOpenedAlert() 
	{
	}

	/**
	 * getAlert in PHAMonitorSummaryData searches only the harmful list, so these entries are not
	 * found as alerts there.
	 */
	@Override
	public IAlertState getAlertState() 
	{
		return IAlertState.UNAVAILABLE;
	}


	@Override
	public void updateAlert(IMonitorAlertData newAlertData) 
	{
	}

	@Override
	public String getAppPackageName() 
	{
		return packageName;
	}

	@Override
	public String getAppName() 
	{
		return name;
	}

	@Override
	public long getAppInstallDate() 
	{
		return installTimeMilli;
	}


}
