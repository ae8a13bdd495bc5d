/*
 * Google monitor on OspMonitor that stores credentials, connects through a cookie manager created
 * from the monitor key, and saves exposed fields as JSON to the monitoring preferences. It returns
 * true from avoidAutoLoginForTwoFa. It also overrides onSilentLoginDone with an empty body and
 * does not call super, so none of the base class handling for that event runs for this monitor.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.google;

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

public class OspGoogle extends OspMonitor{

    /**
     * Serialized as "creds" and is the only field included by serializeMonitor.
     */
    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    /**
     * super() gets no key and the credentials stay unset until setOspCredentials is called.
     */
    public OspGoogle(MonitorKey mk) {
        super();
        mIOspConnection = new OspCommonCookieManager( mk );
    }

    public OspGoogle( MonitorKey mk, OspCredentials creds) {
        super(mk);
        this.ospCredentials = creds;
        mIOspConnection = new OspCommonCookieManager( mk );
    }

    @Override
    public OspCredentials getOspCredentials() {
        return this.ospCredentials;
    }

    @Override
    public void setOspCredentials(ICredentials creds) {
        // Non-OspCredentials input throws ClassCastException; null is kept as is.
        ospCredentials = (OspCredentials) creds;
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return true;
    }

    @Override
    public void onSilentLoginDone() {
        //Intentionally does nothing; the base class handling is skipped
    }

    @Override
    public void serializeMonitor() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Excludes every field without @Expose, including inherited ones.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        String output = gson.toJson(this);
        // For mName "Google" and account id "3" the entry is active_monitoring_Google3; saving
        // again overwrites it.
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_"+mName+mOspAccountId, output);
    }
}
