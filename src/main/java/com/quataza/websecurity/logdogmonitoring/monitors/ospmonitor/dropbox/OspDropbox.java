/*
 * Dropbox monitor built on OspMonitor. It holds its own credential object and gives the inherited
 * connection field a cookie manager tied to the monitor key. It saves itself as JSON in the
 * monitoring preferences, under a key built from the mName and mOspAccountId fields, so each
 * account id gets its own entry.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.dropbox;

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

public class OspDropbox extends OspMonitor {

    /**
     * Only this field is serialized by serializeMonitor, and it is written under the JSON name
     * "creds".
     */
    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    /**
     * The key goes only to the cookie manager, not to super; this constructor leaves the
     * credentials unset.
     */
    public OspDropbox(MonitorKey mk) {
        super();
        mIOspConnection = new OspCommonCookieManager( mk );
    }

    public OspDropbox( MonitorKey mk, OspCredentials creds) {
        super(mk);
        this.ospCredentials = creds;
        mIOspConnection = new OspCommonCookieManager( mk );
    }

    @Override
    public OspCredentials getOspCredentials() {
        return this.ospCredentials;
    }

    /**
     * A different ICredentials implementation raises ClassCastException; null is stored unchanged.
     */
    @Override
    public void setOspCredentials(ICredentials creds) {
        ospCredentials = (OspCredentials) creds;
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return true;
    }

    /**
     * Only delegates to the base class, so it behaves as if the method were not overridden.
     */
    @Override
    public void onSilentLoginDone() {
        super.onSilentLoginDone();
    }

    @Override
    public void serializeMonitor() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Fields without @Expose, including any inherited ones, are left out of the JSON.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        String output = gson.toJson(this);
        // The parts are joined with no separator: mName "Dropbox" and account id "42" give the key
        // active_monitoring_Dropbox42, and a later save for the same account overwrites it.
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_"+mName+mOspAccountId, output);
    }
}
