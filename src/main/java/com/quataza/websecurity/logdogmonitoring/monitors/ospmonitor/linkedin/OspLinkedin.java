/*
 * LinkedIn monitor on OspMonitor that keeps credentials, connects through a cookie manager created
 * from the monitor key, returns true from avoidAutoLoginForTwoFa, and saves itself as JSON in the
 * monitoring preferences. Unlike its siblings, its two-argument constructor accepts any
 * ICredentials and routes it through setOspCredentials, so the type check happens during
 * construction.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.linkedin;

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

public class OspLinkedin extends OspMonitor {

    /**
     * Saved as "creds", the only field serializeMonitor writes.
     */
    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    /**
     * The key reaches only the cookie manager; the credentials remain unset.
     */
    public OspLinkedin(MonitorKey mk) {
        super();
        mIOspConnection = new OspCommonCookieManager( mk );
    }

    public OspLinkedin( MonitorKey mk, ICredentials creds) {
        super(mk);
        mIOspConnection = new OspCommonCookieManager( mk );
        // The cast in setOspCredentials runs here, so passing a non-OspCredentials object makes
        // construction throw ClassCastException after the cookie manager is already created.
        setOspCredentials(creds);
    }

    @Override
    public OspCredentials getOspCredentials() {
        return this.ospCredentials;
    }

    @Override
    public void setOspCredentials(ICredentials creds) {
        ospCredentials = (OspCredentials) creds;
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return true;
    }

    @Override
    public void serializeMonitor() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Unannotated fields are left out of the JSON.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        String output = gson.toJson(this);
        // mName "Linkedin" with account id "8" gives active_monitoring_Linkedin8, and a later save
        // for that account replaces the earlier one.
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_"+mName+mOspAccountId, output);
    }
}
