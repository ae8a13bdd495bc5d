/*
 * Adds app name, package name and install time to the alert interface, so harmful and secure app
 * entries can be sorted by one comparator on install time.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha;

import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;

//========================================================================================================
//interface IPHAMonitorAppData
//========================================================================================================
public interface IPHAMonitorAppData extends IMonitorAlertData
{
	String getAppName();

	String getAppPackageName();

	long getAppInstallDate();
}
