/*
 * Evernote monitor on OspMonitor that stores its own credentials, connects through a per-key
 * cookie manager, and writes its exposed fields as JSON to the monitoring preferences. It differs
 * from the sibling Dropbox, Facebook, Google, Instagram and Linkedin monitors in returning false
 * from avoidAutoLoginForTwoFa.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.evernote;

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

public class OspEvernote extends OspMonitor {

    /**
     * Serialized as "creds"; it is the only field written by serializeMonitor.
     */
    @SerializedName("creds")
    @Expose
    protected OspCredentials ospCredentials;

    /**
     * Used when the key is known but the credentials are not; they must be supplied later through
     * setOspCredentials.
     */
    public OspEvernote(MonitorKey mk) {
        super();
        mIOspConnection = new OspCommonCookieManager( mk );
    }

    /**
     * super receives the key here, unlike the one-argument constructor.
     */
    public OspEvernote( MonitorKey mk, OspCredentials creds) {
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
        // The cast fails with ClassCastException for other ICredentials types; null passes.
        ospCredentials = (OspCredentials) creds;
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        // The one value that sets Evernote apart from its sibling monitors.
        return false;
    }

    @Override
    public void serializeMonitor() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Restricts output to @Expose fields, so the JSON holds just the credentials.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        String output = gson.toJson(this);
        // Key example: mName "Evernote" and account id "7" give active_monitoring_Evernote7.
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_"+mName+mOspAccountId, output);
    }
}
