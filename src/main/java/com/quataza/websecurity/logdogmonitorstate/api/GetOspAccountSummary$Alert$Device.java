/*
 * Builds a device description from an alert's device JSON and renders it as one line, leaving out
 * the OS, hardware and app parts when they are empty or exactly "unknown".
 */
package com.quataza.websecurity.logdogmonitorstate.api;

import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.p.e;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOspAccountSummary$Alert$Device {

    /**
     * Operating system.
     */
    public final String mOs;

    /**
     * Name of the application.
     */
    public final String mApp;

    /**
     * Category of device.
     */
    public final String mCategory;


    /**
     * Name of hardware. 
     */
    public final String mHw;

    public GetOspAccountSummary$Alert$Device(JSONObject details) throws JSONException {
        mOs = e.b(details, "os");
        mApp = e.b(details, "app");
        mCategory = e.b(details, "category");
        mHw = e.b(details, "hw");
    }

	/**
	 * Return String of description
	 */
	@Override
	public String toString() {

		StringBuffer res = new StringBuffer();

		// The emptiness check comes first, so equals is only called on a non-null value, and
		// "unknown" is matched case-sensitively.
		if (!TextUtils.isEmpty(mOs) && !mOs.equals("unknown")) {
			res.append(mOs).append(" ");
		}

		// Example: os "Android", category "phone", hw "Pixel", app "Chrome" gives "Android phone
		// (Pixel ) using Chrome".
		res.append(mCategory);

		if (!TextUtils.isEmpty(mHw) && !mHw.equals("unknown")) {
			res.append(" (").append(mHw).append( " )");
		}

		if (!TextUtils.isEmpty(mApp) && !mApp.equals("unknown")) {
			res.append(" using ").append(mApp);
		}

		// FIXME return i18n resources
		return res.toString(); 
	}
}
