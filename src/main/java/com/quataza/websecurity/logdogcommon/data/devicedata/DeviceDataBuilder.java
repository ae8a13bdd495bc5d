package com.quataza.websecurity.logdogcommon.data.devicedata;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.util.LocaleUtils;
import com.quataza.websecurity.logdogcommon.util.LocationUtils;
import com.quataza.websecurity.logdogcommon.util.RootUtils;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogcommon.util.network.NetworkUtils;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDataBuilder {

    /**
     * Location older than this is sent as empty strings rather than coordinates; 15 * 60 * 1000 =
     * 900000 ms.
     */
    public static final long MAX_TIME_FOR_LEGIT_LOCATION = 15 * 60 * 1000; // 15 mins

    /**
     * Builds the device_data payload: location, address, locale, network state and clock info.
     */
    public static JSONObject buildDeviceData() {

        JSONObject result = new JSONObject();

        try {
            // Location
            long lastLocationTime = LocationUtils.getLastLocationTime();
            // A last-location time in the future makes the difference negative, so it still counts
            // as fresh.
            if (System.currentTimeMillis() - lastLocationTime < MAX_TIME_FOR_LEGIT_LOCATION) { // less than 15 minutes old
                result.put("lat", LocationUtils.getLatitude());
                result.put("lng", LocationUtils.getLongitude());
            } else {
                // Keys are always present so the server sees a stable shape; empty strings mark a
                // stale fix.
                result.put("lat", "");
                result.put("lng", "");
            }

            result.put("ver_code", QuataZaCommon.getInstance().getConfig().getVersionCode());
            result.put("country", LocationUtils.getCountry());
            result.put("city", LocationUtils.getCity());
            result.put("street", LocationUtils.getStreet());
            result.put("locale", LocaleUtils.getDefaultLocale());

            // SSID
            result.put("ssid", NetworkInfoUtils.getWifiSsid() == null ? "" : NetworkInfoUtils.getWifiSsid());
            result.put("wifi_on", NetworkInfoUtils.isWifiOn());
            result.put("3g_on", NetworkUtils.isConnectedTo3G());

            // time
            result.put("time", TimeConverter.getCurrentTime());
            result.put("timezone", TimeConverter.getTimezoneId());
            result.put("uts", TimeConverter.getUtcTimestamp());

        } catch (JSONException e) {
            LogHelper.logException(e);
            return null;
        }

        return result;
    }

    /**
     * Smaller payload with only timezone, time and version code; null if building it fails.
     */
    public static JSONObject buildTimeData() {

        JSONObject contextualData = null;

        try {
            contextualData = new JSONObject();
            contextualData.put("timezone", TimeConverter.getTimezoneId());
            contextualData.put("time", TimeConverter.getCurrentTime());
            contextualData.put("ver_code", QuataZaCommon.getInstance().getConfig().getVersionCode());
        } catch (JSONException e) {
            LogHelper.logException(e);
            contextualData = null;
        }

        return contextualData;
    }

    /**
     * Identifies the client build and platform; device_type is fixed to "android".
     */
    public static JSONObject buildVersionData() {
        JSONObject result = null;
        try {
            result = new JSONObject();

            result.put("ver", QuataZaCommon.getInstance().getConfig().getVersionName());
            result.put("ver_code", QuataZaCommon.getInstance().getConfig().getVersionCode());
            result.put("device_type", "android");
            result.put("is_device_rooted", RootUtils.isDeviceRooted());
        } catch (JSONException e) {
            LogHelper.logException(e);
            result = null;
        }
        return result;
    }
}
