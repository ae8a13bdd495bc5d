/*
 * Keeps the device status entries for one account summary and answers IAccountSummary queries from
 * them. setAccountSummaryData parses the events array with Gson, copies the opened flag from old
 * entries with the same id, then swaps in the new list. The first entry counts as the latest
 * status and alone decides the active alert count and the severity, while getAlerts returns every
 * at-risk entry. setAlertHandle finds an entry by id and marks it opened or handled in place.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//========================================================================================================
// class GenericDeviceMonitorSummaryData 
//========================================================================================================
public class GenericDeviceMonitorSummaryData implements IAccountSummary 
{
	/**
	 * Gson names this status_list, but setAccountSummaryData reads the server array from the
	 * events key and replaces the list as a whole.
	 */
	@SerializedName("status_list")
	private ArrayList<GenericDeviceMonitorStatusData> statusList = new ArrayList<GenericDeviceMonitorStatusData>();


	//----------------------------------------------------------------------------------------------------
	// GenericDeviceMonitorSummaryData
	//----------------------------------------------------------------------------------------------------	
	public GenericDeviceMonitorSummaryData()
	{
		super();
	}

	//----------------------------------------------------------------------------------------------------
	// getLatestStatus
	//----------------------------------------------------------------------------------------------------	
	public GenericDeviceMonitorStatusData getLatestStatus()
	{
		GenericDeviceMonitorStatusData result = null;

		// Relies on the server order: index 0 counts as latest, and an empty list gives null.
		if (statusList.size() != 0)
		{
			result = statusList.get(0);
		}

		return result;
	}

	@Override
	public int getMonitorActiveAlerts() 
	{
		int result = 0;

		// Only the latest entry counts, so the result is 0 or 1. With three at-risk entries,
		// getAlerts returns three items while this returns 1.
		GenericDeviceMonitorStatusData currentStatus = getLatestStatus();
		if ((currentStatus != null) && (currentStatus.isAtRisk))
		{
			result = 1;
		}

		return result;
	}

	@Override
	public List getAlerts() 
	{
		ArrayList<GenericDeviceMonitorStatusData> result = new ArrayList<GenericDeviceMonitorStatusData>();

		for (GenericDeviceMonitorStatusData currentStatus : statusList)
		{
			if (currentStatus.isAtRisk)
			{
				result.add(currentStatus);
			}
		}

		return result;
	}

	@Override
	public MonitorAlertSeverity getHighestSeverityAlert() 
	{
		MonitorAlertSeverity result = MonitorAlertSeverity.NONE;

		// An at-risk latest entry maps to ALERT; there is no level between NONE and ALERT.
		if (getMonitorActiveAlerts() > 0)
		{
			result = MonitorAlertSeverity.ALERT;
		}

		return result;
	}


	@Override
	public IMonitorAlertData getAlert(String alertId) 
	{
		IMonitorAlertData result = null;

		for (IMonitorAlertData currentAlert : statusList)
		{
			// TextUtils.equals treats two nulls as equal, so a null id matches the first entry
			// whose id is null; otherwise the first id match wins.
			if (TextUtils.equals(alertId, currentAlert.getId()))
			{
				result = currentAlert;
				break;
			}
		}

		return result;
	}

	@Override
	public boolean setAlertHandle(MonitorKey monitorKey, String alertId, MonitorStateManager.AlertHandleReason reason, long deviceTimeMillis, IHandleAlertExtraData extraData) 
	{
		boolean result = false;

		GenericDeviceMonitorStatusData alertData = (GenericDeviceMonitorStatusData)getAlert(alertId);
		if (alertData == null)
		{
			result = false;
		}
		else 
		{
			// OPENED sets the opened flag, and REVIEWED sets handled, which makes getAlertState
			// report CLEARED. Any other reason changes nothing yet still returns true.
			if (reason == MonitorStateManager.AlertHandleReason.OPENED)
			{
				alertData.setOpenedAlert();
			}
			if (reason == MonitorStateManager.AlertHandleReason.REVIEWED)
			{
				alertData.isHandled = true;
			}

			result = true;
		}


		return result;
	}

	@Override
	public void setAccountSummaryData(JSONObject jsonObj) 
	{
		Gson gson = new Gson();

		try
		{		
			JSONArray jsonArr = JsonUtils.getJsonArrayOrNull(jsonObj, "events");
			// A missing or empty events array leaves the current list as it is; for example, an
			// empty array after two statuses still reports those two.
			if ((jsonArr != null) && (jsonArr.length() > 0))
			{
				Type arrayType = new TypeToken<ArrayList<GenericDeviceMonitorStatusData>>(){}.getType(); 
				ArrayList<GenericDeviceMonitorStatusData> statusesArrayList = gson.fromJson(jsonArr.toString(), arrayType);

				// The user may have 'opened' items in the DB so we need to copy over the open flag to the
				// incoming items
				for (GenericDeviceMonitorStatusData currentStatusData : statusesArrayList)
				{
					// getAlert still searches the old list here because statusList is replaced
					// only after this loop. Swapping the two steps would lose every opened flag.
					GenericDeviceMonitorStatusData existingAccountData = (GenericDeviceMonitorStatusData)getAlert(currentStatusData.getId());
					if (existingAccountData != null)
					{
						currentStatusData.isOpenedAlert = existingAccountData.isOpenedAlert;
					}
				}

				// Update the local list with the latest statuses from the server.
				statusList = statusesArrayList;
			}
		}
		catch (JSONException e)
		{
			// On a JSONException the old list stays in place.
			e.printStackTrace();
		}

	}
}
