/*
 * GET request for all account summaries of one monitor. The monitor name, lowercased and encoded,
 * is the path segment before all_account_summaries, and user id and session id are query
 * parameters. parse stores the raw JSON for getResult, and getOspName returns the name as passed,
 * not lowercased.
 */
package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * A simple GET method for fetching a monitor Service's account summaries.
 */
public class GetMonitorsAccountSummaries extends GetApiMethod
{
	private JSONObject mResult;
	private String mMonitorName;

	public GetMonitorsAccountSummaries(String monitorName)
	{
		this.mMonitorName = monitorName;
		this.mResult = null;
	}

	@Override
	protected String getURL()
	{
		try
		{
			final String monitorName = URLEncoder.encode(this.mMonitorName.toLowerCase(), "utf-8");
			final String user_id = URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8");
			String sid = (UserSession.getInstance().getSid() == null) ? "" : UserSession.getInstance().getSid();
			sid = URLEncoder.encode(sid, "utf-8");
			return URL_BASE + "/client/" + monitorName + "/all_account_summaries?"  + "user_id=" + user_id + "&sid=" + sid;
		}
		catch (UnsupportedEncodingException ex)
		{
			LogHelper.logException(ex);
		}
		// Returned only when UTF-8 encoding throws, after the exception is logged.
		return (null);
	}

	@Override
	protected boolean parse(JSONObject result)
	{
		mResult = result;
		return true;
	}

	public String getOspName()
	{
		return mMonitorName;
	}

	public JSONObject getResult()
	{
		return mResult;
	}
}
