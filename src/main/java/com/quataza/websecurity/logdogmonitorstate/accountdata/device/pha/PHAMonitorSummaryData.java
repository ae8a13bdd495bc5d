/*
 * Keeps two app lists for an account summary, harmful apps and secure apps. setAccountSummaryData
 * fills them from the harmful_apps and secure_apps arrays, then sorts both newest install first.
 * Only harmful apps count as alerts: the active count, severity, getAlerts and getAlert all read
 * the harmful list alone. The getters and getAlerts hand out the list objects themselves, so a
 * refresh that replaces a list leaves earlier references on the old one.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//========================================================================================================
//class PHAMonitorSummaryData 
//========================================================================================================
public class PHAMonitorSummaryData implements IAccountSummary 
{
	@SerializedName("harmful_apps")
	private ArrayList<PHAMonitorHarmfulAppData> harmfulAppDataArrayList = new ArrayList<PHAMonitorHarmfulAppData>();

	@SerializedName("secure_apps")
	private ArrayList<PHAMonitorSecureAppData> secureAppDataArrayList = new ArrayList<PHAMonitorSecureAppData>();

	//----------------------------------------------------------------------------------------------------
	// PHAMonitorSummaryData
	//----------------------------------------------------------------------------------------------------	
	public PHAMonitorSummaryData()
	{
		super();
	}
	
	//----------------------------------------------------------------------------------------------------
	// getHarmfulAppDataArrayList
	//----------------------------------------------------------------------------------------------------	
	public ArrayList<PHAMonitorHarmfulAppData> getHarmfulAppDataArrayList()
	{
		// Returns the stored list object, so when a later refresh has no harmful_apps array, its
		// in-place sort changes the order callers see.
		return harmfulAppDataArrayList;
	}

	//----------------------------------------------------------------------------------------------------
	// getSecureAppDataArrayList
	//----------------------------------------------------------------------------------------------------	
	public ArrayList<PHAMonitorSecureAppData> getSecureAppDataArrayList()
	{
		return secureAppDataArrayList;
	}
	
	@Override
	public int getMonitorActiveAlerts() 
	{
		// Every harmful app counts once, and secure apps add nothing to the count.
		return harmfulAppDataArrayList.size();
	}

	@Override
	public List getAlerts() 
	{
		// A raw cast of the same list, not a filtered copy as in the generic device summary.
		return (List)harmfulAppDataArrayList;
	}

	@Override
	public MonitorAlertSeverity getHighestSeverityAlert() 
	{
		MonitorAlertSeverity result = MonitorAlertSeverity.NONE;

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

		// Only harmful apps are searched, so a secure app's package name gives null and
		// setAlertHandle returns false for it.
		for (IMonitorAlertData currentAlert : harmfulAppDataArrayList)
		{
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

		PHAMonitorHarmfulAppData alertData = (PHAMonitorHarmfulAppData)getAlert(alertId);
		if (alertData == null)
		{
			result = false;
		}
		else 
		{
			// setOpenedAlert does nothing for harmful apps, so every found alert returns true with
			// no change, and REVIEWED has no branch here.
			if (reason == MonitorStateManager.AlertHandleReason.OPENED)
			{
				alertData.setOpenedAlert();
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
			JSONArray jsonArr = JsonUtils.getJsonArrayOrNull(jsonObj, "harmful_apps");
			// A missing array keeps the old list, but an empty one replaces it, so sending []
			// clears all harmful apps.
			if (jsonArr != null)
			{
				Type arrayType = new TypeToken<ArrayList<PHAMonitorHarmfulAppData>>(){}.getType(); 
				harmfulAppDataArrayList = gson.fromJson(jsonArr.toString(), arrayType);
			}

			// secure_apps follows the same rule, but an exception while reading harmful_apps skips
			// this step.
			jsonArr = JsonUtils.getJsonArrayOrNull(jsonObj, "secure_apps");
			if (jsonArr != null)
			{
				Type arrayType = new TypeToken<ArrayList<PHAMonitorSecureAppData>>(){}.getType(); 
				secureAppDataArrayList = gson.fromJson(jsonArr.toString(), arrayType);
			}
		}
		catch (JSONException e)
		{
			// Sorting still runs after a failure, over whatever lists are held at that point.
			e.printStackTrace();
		}
		
		// Sort the apps, newest install first
		Comparator<IPHAMonitorAppData> comparator = new Comparator<IPHAMonitorAppData>() 
		{
			@Override
			public int compare(IPHAMonitorAppData first, IPHAMonitorAppData second) 
			{
				int result = 0;

				// Compares in reverse: installs at 200 and 100 give -1, so 200 comes first. Equal
				// times give 0, and since Collections.sort is stable they keep their incoming
				// order.
				if (first.getAppInstallDate() > second.getAppInstallDate())
				{
					result = -1;
				}
				else if (first.getAppInstallDate() < second.getAppInstallDate())
				{
					result = 1;
				}

				return result;
			}

		};
		Collections.sort(secureAppDataArrayList, comparator );
		Collections.sort(harmfulAppDataArrayList, comparator );
	}
}
