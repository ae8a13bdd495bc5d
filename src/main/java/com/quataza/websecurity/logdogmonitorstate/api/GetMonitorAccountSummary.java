/*
 * GET request for one monitored account's summary from a given service. The lowercased, encoded
 * service name forms the path, and the account id, user id and session id go in the query. parse
 * keeps the raw JSON reply, which getResult returns once the request has run; before that it is
 * null.
 */
package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * A simple GET method for fetching a Monitor Service's account summary.
 */
public class GetMonitorAccountSummary extends GetApiMethod
{
	private JSONObject mResult;
	private String mOspName;
	private final String mOspAccountId;

	public GetMonitorAccountSummary(String ospName, String ospAccountId)
	{
		this.mOspName = ospName;
		this.mOspAccountId = ospAccountId;
		this.mResult = null;
	}

	@Override
	protected String getURL()
	{
		try
		{
			// Lowercasing makes the path independent of the caller's casing; for example, "Mail"
			// and "mail" both give /client/mail/account_summary.
			final String ospName = URLEncoder.encode(this.mOspName.toLowerCase(), "utf-8");
			final String user_id = URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8");
			final String ospAccountId = URLEncoder.encode(this.mOspAccountId, "utf-8");
			String sid = (UserSession.getInstance().getSid() == null) ? "" : UserSession.getInstance().getSid();
			sid = URLEncoder.encode(sid, "utf-8");
			return URL_BASE + "/client/" + ospName + "/account_summary?osp_account_id=" + ospAccountId + "&user_id=" + user_id + "&sid=" + sid;
		}
		catch (UnsupportedEncodingException ex)
		{
			LogHelper.logException(ex);
		}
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
		return mOspName;
	}

	public JSONObject getResult()
	{
		return mResult;
	}
}
