/*
 * Represents one device status entry as Gson maps it: an id, a nested message with screen texts,
 * and opened, at-risk and handled flags. These are exposed through IMonitorAlertData, which turns
 * the handled flag into an alert state.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;

import java.io.Serializable;

//========================================================================================================
// class GenericDeviceMonitorStatusData
//========================================================================================================
public class GenericDeviceMonitorStatusData implements IMonitorAlertData, Serializable
{
	@SerializedName("message")
	public GenericDeviceMonitorStatusDataMessage alertDataMessage;

	@SerializedName("alert_id")
	public String alertId;

	/**
	 * Set locally by setOpenedAlert, and GenericDeviceMonitorSummaryData carries it over when a
	 * fresh list replaces the old one.
	 */
	@SerializedName("opened")
	public boolean isOpenedAlert;

	@SerializedName("is_at_risk")
	public boolean isAtRisk;

	@SerializedName("handled")
	public boolean isHandled;






	//----------------------------------------------------------------------------------------------------
	// IMonitorAlertData
	//----------------------------------------------------------------------------------------------------

	@Override
	public String getId() 
	{
		return alertId;
	}

	@Override
	public boolean isOpened() 
	{
		return isOpenedAlert;
	}

	@Override
	public void setOpenedAlert() 
	{
		isOpenedAlert = true;		
	}

	@Override
	public IAlertState getAlertState() 
	{
		// Only two states come out: CLEARED once handled is true, otherwise NOT_HANDLED.
		return isHandled ? IAlertState.CLEARED : IAlertState.NOT_HANDLED;
	}

	@Override
	public void updateAlert(IMonitorAlertData newAlertData) 
	{

	}


}
