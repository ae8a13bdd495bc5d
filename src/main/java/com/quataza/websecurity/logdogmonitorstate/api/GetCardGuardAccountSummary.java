/*
 * GET request for a card guard account summary. getURL builds the path from the encoded account id
 * and appends user id, country and session id as query parameters. parse keeps the whole JSON
 * reply for getResult. The OSP name is only stored and returned.
 */
package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetCardGuardAccountSummary extends GetApiMethod
{
	private JSONObject mResult;
	private String mOspName;
	private String mIsoCode;
	private final String mAccountId;

	public GetCardGuardAccountSummary(String mOspName, String accountId, String isoCode)
	{
		this.mOspName = mOspName;
		this.mAccountId = accountId;
		this.mIsoCode = isoCode;
		mResult = null;
	}

	@Override
	protected String getURL()
	{

		try
		{
			String user_id = URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8");
			String ospAccountId = URLEncoder.encode(this.mAccountId, "utf-8");

			// A missing session id becomes an empty string, because URLEncoder.encode would throw
			// on null.
			String sid = (UserSession.getInstance().getSid() == null) ? "" : UserSession.getInstance().getSid();
			sid = URLEncoder.encode(sid, "utf-8");

			// The country code goes into the query as given, without URL encoding.
			String country = this.mIsoCode;

			return URL_BASE + "/client/monitors/card_guard/" + ospAccountId + "/summary" + "?" + "user_id=" + user_id + "&country=" + country + "&sid=" + sid;
		}
		catch (UnsupportedEncodingException ex)
		{
			LogHelper.logException(ex);
		}

		// Reached only if UTF-8 encoding throws; getURL then returns null after logging.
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
