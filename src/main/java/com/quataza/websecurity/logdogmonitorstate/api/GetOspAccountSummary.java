/*
 * Requests an account summary for one OSP account and keeps the JSON reply unchanged. getURL
 * builds the request from URL_BASE, the lowercased OSP name, the account id, and the values of
 * a_2.a().b() and a_2.a().c(). Each value is URL-encoded, and a null c() becomes an empty sid.
 * parse stores the reply and reports success without checking it, so getResult returns null until
 * parse has run.
 */
package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.a.a_2;
import com.quataza.websecurity.logdogcommon.i.b_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetOspAccountSummary extends a_2 {
	
	private final String mOspAccountId;
	private String mOspName;
	
	/**
	 * Result object
	 */
	private JSONObject mResult;
	
	public GetOspAccountSummary(String ospName, String ospAccountId) {
		super();
		
		mOspName = ospName;
		mOspAccountId = ospAccountId;
		mResult = null;
	}

	@Override
	protected String getURL() {
		try {
			// Example: ospName "Gmail" and account id "a b" give
			// "/client/gmail/account_summary?osp_account_id=a+b&…", because URLEncoder turns a
			// space into "+".
			return URL_BASE + "/client/" + URLEncoder.encode(mOspName.toLowerCase(), "utf-8") + "/account_summary?"
					+ "osp_account_id=" + URLEncoder.encode(mOspAccountId, "utf-8")
					+ "&user_id=" + URLEncoder.encode(com.quataza.websecurity.logdogcommon.o.a_2.a().b(), "utf-8") 
					+ "&sid=" + URLEncoder.encode(com.quataza.websecurity.logdogcommon.o.a_2.a().c() != null ? com.quataza.websecurity.logdogcommon.o.a_2.a().c() : "", "utf-8");
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is logged and null is returned instead of a URL.
			b_2.a(e);
			return null;
		}
	}

	@Override
	protected boolean parse(JSONObject result) {
		// TODO check result code?

		mResult = result;

		return true;
	}

	public String getOspName() {
		return mOspName;
	}

	public JSONObject getResult() {
		return mResult;
	}
}
