package com.quataza.websecurity.logdogcommon.data.devicedata;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Request that reports device data; parse accepts any response.
 */
public class DeviceDataRequest extends JsonPostApiMethod {

	public DeviceDataRequest() {
		super();
		
		addStringParam("msg_type", "device_data");
		addStringParam("user_id", UserSession.getInstance().getUserId());
		addStringParam("sid", UserSession.getInstance().getSid());
		// Device data is captured once here, so a reused instance sends the snapshot from
		// construction time.
		addObjectParam("device_data", DeviceDataBuilder.buildDeviceData());
	}

	@Override
	protected boolean parse(JSONObject result) {
		return true;
	}

	@Override
	protected String getURL() {
		try {
			// The user and session ids are sent both in the query and as body params; a null sid
			// is sent as empty.
			return URL_BASE + "/daa/device_data?" 
					+"&user_id=" + URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8") 
					+ "&sid=" + URLEncoder.encode(UserSession.getInstance().getSid() != null ? UserSession.getInstance().getSid() : "", "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogHelper.logException(e);
			return null;
		}
	}
}
