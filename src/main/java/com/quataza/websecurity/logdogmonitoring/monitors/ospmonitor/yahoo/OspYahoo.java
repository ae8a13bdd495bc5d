/*
 * Monitors one account with OspCredentials serialized under "creds" and an OspCommonCookieManager
 * built from the monitor key. Unlike the Microsoft, Slack and Twitter monitors, it answers false
 * to avoidAutoLoginForTwoFa and overrides onSilentLoginDone with an empty body. serializeMonitor
 * saves the @Expose fields as JSON in MonitoringPrefs under "active_monitoring_" plus mName and
 * mOspAccountId.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.yahoo;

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

public class OspYahoo extends OspMonitor {

    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    public OspYahoo(MonitorKey monitorKey) {
        super();

        mIOspConnection = new OspCommonCookieManager(monitorKey);
    }

    public OspYahoo(MonitorKey monitorKey, OspCredentials ospCredentials) {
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
        // A null argument is stored; any type other than OspCredentials throws ClassCastException
        // at the cast.
        this.ospCredentials = (OspCredentials) ospCredentials;
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return false;
    }

    /**
     * The empty body replaces the superclass behaviour without calling super, so nothing runs here
     * when a silent login finishes.
     */
    @Override
    public void onSilentLoginDone() {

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
