/*
 * Holds the name of one frequent location, taken from the JSON "id" key.
 */
package com.quataza.monitorstate.accountdata;

import com.google.a.a.b_2;
import com.quataza.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorLocationData {

	@b_2(a = "location")
	public String mLocationName;

	/**
	 * Exceptions pass to the caller, setLocations, which catches them.
	 */
	public OspMonitorLocationData(JSONObject json) throws JSONException {
		mLocationName = JsonHelper.getString(json, "id");
	}

}
