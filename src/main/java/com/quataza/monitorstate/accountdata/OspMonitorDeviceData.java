/*
 * Holds the OS, app, category and hardware of a device read from JSON, and builds a one-line
 * description of it in toString.
 */
package com.quataza.monitorstate.accountdata;

import android.text.TextUtils;

import com.google.a.a.b_2;
import com.quataza.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorDeviceData {

	@b_2(a = "os")
	public final String mOs;
	@b_2(a = "app")
	public final String mApp;
	@b_2(a = "category")
	public final String mCategory;
	@b_2(a = "hw")
	public final String mHw;

	/**
	 * A JSONException is not caught here; it passes to the caller, such as setDevices, which
	 * catches it.
	 */
	public OspMonitorDeviceData(JSONObject json) throws JSONException {
		mOs = JsonHelper.getString(json, "os");
		mApp = JsonHelper.getString(json, "app");
		mCategory = JsonHelper.getString(json, "category");
		// The hardware value is read from the JSON key "hw", matching the name in the annotation.
		mHw = JsonHelper.getString(json, "hw");
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();

		if (TextUtils.isEmpty(mOs) == false && mOs.equals("unknown") == false) {
			sb.append(mOs);
			sb.append(" ");
		}
		sb.append(mCategory);

		if (TextUtils.isEmpty(mHw) == false && mHw.equals("unknown") == false) {
			sb.append(" (");
			sb.append(mHw);
			sb.append(" )");
		}

		if (TextUtils.isEmpty(mApp) == false && mApp.equals("unknown") == false) {
			sb.append(" using ");
			sb.append(mApp);
		}

		return sb.toString();
	}
}
