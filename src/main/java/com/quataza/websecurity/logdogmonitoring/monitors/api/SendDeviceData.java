package com.quataza.websecurity.logdogmonitoring.monitors.api;

import com.quataza.websecurity.logdogcommon.a.b_2;
import com.quataza.websecurity.logdogcommon.o.a_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Request that reports device data; parse accepts any response.
 */
public class SendDeviceData extends b_2 {

	public SendDeviceData() {
		super();
		
		addStringParam("msg_type", "device_data");
		addStringParam("user_id", a_2.a().b());
		addStringParam("sid", a_2.a().c());
		// Device data is captured once here, so a reused instance sends the snapshot from
		// construction time.
		addObjectParam("device_data", MonitoringApiUtil.generateDeviceData());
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
					+"&user_id=" + URLEncoder.encode(a_2.a().b(), "utf-8") 
					+ "&sid=" + URLEncoder.encode(a_2.a().c() != null ? a_2.a().c() : "", "utf-8");
		} catch (UnsupportedEncodingException e) {
			com.quataza.websecurity.logdogcommon.i.b_2.a(e);
			return null;
		}
	}
}
