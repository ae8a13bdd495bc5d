/*
 * Monitors one account through an OspCommonCookieManager created from the monitor key, keeping its
 * OspCredentials in a field that Gson writes as "creds". The one-argument constructor calls the
 * no-argument superclass constructor and leaves credentials null; the two-argument one passes the
 * key up and stores the given credentials. serializeMonitor turns the exposed fields into JSON and
 * saves it in MonitoringPrefs under a key built from mName and mOspAccountId.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.twitter;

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

public class OspTwitter extends OspMonitor {

    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    public OspTwitter(MonitorKey monitorKey) {
        super();

        mIOspConnection = new OspCommonCookieManager(monitorKey);
    }

    public OspTwitter(MonitorKey monitorKey, OspCredentials ospCredentials) {
        super(monitorKey);

        this.ospCredentials = ospCredentials;

        mIOspConnection = new OspCommonCookieManager(monitorKey);
    }


    @Override
    public OspCredentials getOspCredentials() {
        return ospCredentials;
    }

    @Override
    public void setOspCredentials(ICredentials ospCredentials) {
        // Because of the cast, a non-OspCredentials argument throws ClassCastException, while null
        // is stored as is.
        this.ospCredentials = (OspCredentials) ospCredentials;
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        // Returns true for every instance of this class.
        return true;
    }

    @Override
    public void serializeMonitor() {
        String objectString;
        GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();

        objectString = gson.toJson(this);
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_" + mName + mOspAccountId, objectString);
    }
}
