/*
 * Monitors one account whose credentials sit in a field that Gson writes under the "creds" key.
 * Its connection is an OspCommonCookieManager built from the monitor key in both constructors.
 * Only the two-argument constructor passes the key to the superclass and stores credentials; the
 * one-argument form leaves them null until setOspCredentials is called. serializeMonitor stores
 * the exposed fields as JSON in MonitoringPrefs.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.microsoft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager.OspCommonCookieManager;

public class OspMicrosoft extends OspMonitor {

    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    public OspMicrosoft(MonitorKey monitorKey) {
        super();
        mIOspConnection = new OspCommonCookieManager(monitorKey);
    }

    public OspMicrosoft(MonitorKey monitorKey, ICredentials ospCredentials) {
        super(monitorKey);
        mIOspConnection = new OspCommonCookieManager(monitorKey);
        setOspCredentials(ospCredentials);
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return true;
    }


    @Override
    public void setOspCredentials(ICredentials ospCredentials) {
        // The cast throws ClassCastException for any other ICredentials type; a null argument
        // passes through and clears the credentials.
        this.ospCredentials = (OspCredentials) ospCredentials;
    }

    @Override
    public OspCredentials getOspCredentials() {
        return ospCredentials;
    }

    @Override
    public void serializeMonitor() {
        String objectString;
        GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();

        objectString = gson.toJson(this);
        // Name and id are joined with no separator: with mName "m" and mOspAccountId "7" the key
        // is "active_monitoring_m7".
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_" + mName + mOspAccountId, objectString);
    }
}
