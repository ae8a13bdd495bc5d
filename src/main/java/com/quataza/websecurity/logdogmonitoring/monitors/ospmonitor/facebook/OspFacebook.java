/*
 * Facebook monitor on OspMonitor. It keeps its own credentials, talks through a cookie manager
 * created from the monitor key, returns true from avoidAutoLoginForTwoFa, and saves itself to the
 * monitoring preferences as JSON. Each account id gets its own entry because the key ends with
 * that id.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.facebook;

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

/**
 * Facebook
 */
public class OspFacebook extends OspMonitor{

    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    /**
     * super() does not get the key; only the cookie manager does.
     */
    public OspFacebook(MonitorKey mk) {
        super();
        mIOspConnection = new OspCommonCookieManager( mk );
    }

    /**
     * Credentials are assigned before the cookie manager is created; neither step depends on the
     * other.
     */
    public OspFacebook(MonitorKey mk, OspCredentials creds) {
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
        // Other ICredentials types cause ClassCastException; null is accepted.
        ospCredentials = (OspCredentials) creds;
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return true;
    }

    @Override
    public void serializeMonitor() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // Gson built so that only @Expose fields are serialized.
        Gson gson = gsonBuilder.create();
        String output = gson.toJson(this);
        // mName and mOspAccountId are concatenated directly, for example "Facebook" and "9" give
        // active_monitoring_Facebook9.
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_"+mName+mOspAccountId, output);
    }
}
