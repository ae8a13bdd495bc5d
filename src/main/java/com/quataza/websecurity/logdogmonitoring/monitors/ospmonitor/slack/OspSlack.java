/*
 * Monitors one account whose credentials are held as SlackCredentials, a subtype of OspCredentials
 * since the getter returns the field as that type. Both constructors build an
 * OspCommonCookieManager from the monitor key. The two-argument one also hands the key to the
 * superclass and stores the credentials before the connection is made. serializeMonitor writes
 * only @Expose fields, including the credentials under "creds", to MonitoringPrefs.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.slack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.SlackCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager.OspCommonCookieManager;

public class OspSlack extends OspMonitor {

    @SerializedName("creds")
    @Expose
    private SlackCredentials ospCredentials;


    public OspSlack(MonitorKey monitorKey) {
        super();

        mIOspConnection = new OspCommonCookieManager(monitorKey);
    }

    public OspSlack(MonitorKey monitorKey, SlackCredentials ospCredentials) {
        super(monitorKey);

        this.ospCredentials = ospCredentials;

        mIOspConnection = new OspCommonCookieManager(monitorKey);
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return true;
    }

    @Override
    public OspCredentials getOspCredentials() {
        return ospCredentials;
    }

    @Override
    public void setOspCredentials(ICredentials ospCredentials) {
        // Any credentials object that is not a SlackCredentials, even a plain OspCredentials,
        // makes this cast throw ClassCastException.
        this.ospCredentials = (SlackCredentials) ospCredentials;
    }

    @Override
    public void serializeMonitor() {
        String objectString;
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Fields without @Expose, in this class or its superclasses, are left out of the JSON.
        final Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();

        objectString = gson.toJson(this);
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_" + mName + mOspAccountId, objectString);
    }
}
