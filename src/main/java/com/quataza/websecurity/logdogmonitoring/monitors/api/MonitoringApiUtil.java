package com.quataza.websecurity.logdogmonitoring.monitors.api;

import com.quataza.websecurity.logdogcommon.e_2;
import com.quataza.websecurity.logdogcommon.i.b_2;
import com.quataza.websecurity.logdogcommon.p.a.a_2;
import com.quataza.websecurity.logdogcommon.p.f;
import com.quataza.websecurity.logdogcommon.p.g;
import com.quataza.websecurity.logdogcommon.p.l;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringApiUtil {

    /**
     * Location older than this is sent as empty strings rather than coordinates; 15 * 60 * 1000 =
     * 900000 ms.
     */
    public static final long MAX_TIME_FOR_LEGIT_LOCATION = 15 * 60 * 1000; // 15 mins

    /**
     * Builds the device_data payload: location, address, locale, network state and clock info.
     */
    public static JSONObject generateDeviceData() {

        JSONObject result = new JSONObject();

        try {
            // Location
            long lastLocationTime = g.g();
            // A last-location time in the future makes the difference negative, so it still counts
            // as fresh.
            if (System.currentTimeMillis() - lastLocationTime < MAX_TIME_FOR_LEGIT_LOCATION) { // less than 15 minutes old
                result.put("lat", g.b());
                result.put("lng", g.a());
            } else {
                // Keys are always present so the server sees a stable shape; empty strings mark a
                // stale fix.
                result.put("lat", "");
                result.put("lng", "");
            }

            result.put("ver_code", e_2.a().b().t());
            result.put("country", g.d());
            result.put("city", g.e());
            result.put("street", g.f());
            result.put("locale", f.a());

            // SSID
            result.put("ssid", a_2.a() == null ? "" : a_2.a());
            result.put("wifi_on", a_2.b());
            result.put("3g_on", a_2.c());

            // time
            result.put("time", com.quataza.websecurity.logdogcommon.p.b.a_2.a());
            result.put("timezone", com.quataza.websecurity.logdogcommon.p.b.a_2.b());
            result.put("uts", com.quataza.websecurity.logdogcommon.p.b.a_2.c());

        } catch (JSONException e) {
            b_2.a(e);
            return null;
        }

        return result;
    }

    /**
     * Smaller payload with only timezone, time and version code; null if building it fails.
     */
    public static JSONObject generateContextualData() {

        JSONObject contextualData = null;

        try {
            contextualData = new JSONObject();
            contextualData.put("timezone", com.quataza.websecurity.logdogcommon.p.b.a_2.b());
            contextualData.put("time", com.quataza.websecurity.logdogcommon.p.b.a_2.a());
            contextualData.put("ver_code", e_2.a().b().t());
        } catch (JSONException e) {
            b_2.a(e);
            contextualData = null;
        }

        return contextualData;
    }

    /**
     * Identifies the client build and platform; device_type is fixed to "android".
     */
    public static JSONObject generateClientData() {
        JSONObject result = null;
        try {
            result = new JSONObject();

            result.put("ver", e_2.a().b().u());
            result.put("ver_code", e_2.a().b().t());
            result.put("device_type", "android");
            result.put("is_device_rooted", l.a());
        } catch (JSONException e) {
            b_2.a(e);
            result = null;
        }
        return result;
    }
}
