/*
 * Holds the last recorded account activity: when it happened, from where and on what device.
 * setLastActivityData fills the fields from a JSON object and stores the time both as short
 * locale-formatted date and time strings and as epoch milliseconds. The two getters build display
 * strings from these fields, and the date getter prefers the milliseconds.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.LocaleUtils;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OspMonitorLastActivityData {

    @SerializedName("activity_time_milli")
    public long activityTimeMilli;

    @SerializedName("activity_type")
    public String activityType;

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    @SerializedName("location")
    public String location;

    @SerializedName("ip")
    public String ip;

    @SerializedName("isp")
    public String isp;

    @SerializedName("browser")
    public String browser;

    @SerializedName("browser_ver")
    public String browserVersion;

    @SerializedName("platform")
    public String platform;

    @SerializedName("device_category")
    public String deviceCategory;

    /**
     * A null argument leaves every field unchanged; otherwise each call overwrites the fields, and
     * a JSONException stops the remaining reads after the earlier fields are already set.
     */
    public void setLastActivityData(JSONObject dataToSet) {
        if (dataToSet != null) {
            try {
                final String timeStr = JsonUtils.getStringOrNull(dataToSet, "time");
                if(!TextUtils.isEmpty(timeStr)) {
                    Date date = TimeConverter.parseDate(timeStr);
                    // This uses LocaleUtils' default locale, while getFullDateAsString formats the
                    // milliseconds with AppLocale's current locale.
                    this.date = DateFormat.getDateInstance(DateFormat.SHORT, LocaleUtils.getDefaultLocale()).format(date);
                    this.time = DateFormat.getTimeInstance(DateFormat.SHORT, LocaleUtils.getDefaultLocale()).format(date);
                    activityTimeMilli = date != null ? date.getTime() : 0;
                } else {
                    // An empty or missing time string clears any previous date, time and
                    // milliseconds, and 0 then means "no time".
                    this.date = "";
                    this.time = "";
                    activityTimeMilli = 0;
                }
                this.location = JsonUtils.getStringOrNull(dataToSet, "location");
                this.ip = JsonUtils.getStringOrNull(dataToSet, "ip");
                this.isp = JsonUtils.getStringOrNull(dataToSet, "isp");
                this.browser = JsonUtils.getStringOrNull(dataToSet, "browser");
                // Read from the key "browserVersion", while the annotation names "browser_ver".
                this.browserVersion = JsonUtils.getStringOrNull(dataToSet, "browserVersion");
                this.platform = JsonUtils.getStringOrNull(dataToSet, "platform");
                this.deviceCategory = JsonUtils.getStringOrNull(dataToSet, "device_category");
                this.activityType = JsonUtils.getStringOrNull(dataToSet, "activity_type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getFullDateAsString() {
        String formattedDate;
        // The milliseconds are formatted as a MEDIUM date with a SHORT time, and DateFormat.format
        // accepts the long because it treats a Number as epoch milliseconds. Without milliseconds
        // the stored date and time are joined by a space, and otherwise the result is "".
        if(activityTimeMilli != 0) {
           formattedDate = DateFormat.getDateTimeInstance(
                   DateFormat.MEDIUM,
                   DateFormat.SHORT,
                   AppLocale.getInstance().getCurrentLocale()).format(activityTimeMilli);
        } else if(!TextUtils.isEmpty(date)) {
            formattedDate = date + " " + time;
        } else {
            formattedDate = "";
        }
        return formattedDate;
    }

    public String getFullDeviceDataAsString() {
        StringBuffer sb = new StringBuffer();
        // Uses the same filter as OspMonitorDeviceData. For example, "Windows", "desktop" and
        // "Chrome" give "Windows desktop using Chrome", and if only the platform passes the filter
        // the result is "Windows " with a trailing space.
        if (!TextUtils.isEmpty(platform) && !platform.equals("unknown") && !platform.equals("null")) {
            sb.append(platform);
            sb.append(" ");
        }

        if (!TextUtils.isEmpty(deviceCategory) && !deviceCategory.equals("unknown") && !deviceCategory.equals("null")) {
            sb.append(deviceCategory);
        }

        if (!TextUtils.isEmpty(browser) && !browser.equals("unknown") && !browser.equals("null")) {
            sb.append(" using ");
            sb.append(browser);
        }

        return sb.toString();
    }
}
