/*
 * Instagram monitor on OspMonitor. It holds its own credential object and routes connections
 * through a cookie manager keyed by the monitor key. It returns true from avoidAutoLoginForTwoFa
 * and keeps the inherited onSilentLoginDone. It saves its exposed fields as JSON under a
 * preference key formed from name and account id.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.instagram;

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

public class OspInstagram extends OspMonitor {

    /**
     * Written as "creds" in the saved JSON; it is the only field saved.
     */
    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    /**
     * super() is called without the key, so only the cookie manager sees it.
     */
    public OspInstagram(MonitorKey mk) {
        super();
        mIOspConnection = new OspCommonCookieManager( mk );
    }

    /**
     * This constructor passes the key to super and sets the credentials before creating the cookie
     * manager.
     */
    public OspInstagram( MonitorKey mk, OspCredentials creds) {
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
        // ClassCastException for other ICredentials implementations; null is stored.
        ospCredentials = (OspCredentials) creds;
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return true;
    }

    @Override
    public void serializeMonitor() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only @Expose members are serialized.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        String output = gson.toJson(this);
        // For example, mName "Instagram" and account id "5" produce active_monitoring_Instagram5,
        // with no separator between the parts.
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_"+mName+mOspAccountId, output);
    }
}
