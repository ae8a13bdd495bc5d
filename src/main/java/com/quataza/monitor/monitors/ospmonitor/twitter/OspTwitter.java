/*
 * Twitter variant of OspMonitor: each constructor creates an OspHttpConnectionTwitter, then
 * registers in the inherited DAA container one DaaHttpTwitter that shares that connection's HTTP
 * client. The connection must be assigned before initDaaList runs, because initDaaList casts it.
 * The monitor saves itself as JSON in Prefs.
 */
package com.quataza.monitor.monitors.ospmonitor.twitter;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.quataza.App;
import com.quataza.Prefs;
import com.quataza.monitor.monitors.daa.IDaaContainer;
import com.quataza.monitor.monitors.ospmonitor.OspCredentials;
import com.quataza.monitor.monitors.ospmonitor.OspMonitor;
import com.quataza.monitor.monitors.ospmonitor.twitter.daa.DaaHttpTwitter;
import com.quataza.monitorstate.MonitorId;

public class OspTwitter extends OspMonitor {

    /**
     * Uses the application context and passes no credentials to the superclass constructor.
     */
    public OspTwitter(MonitorId monitorId) {
        mOspConnection = new OspHttpConnectionTwitter(App.getContext(), monitorId);
        initDaaList(mDaaContainer);
    }

    public OspTwitter(Context context, MonitorId monitorId, OspCredentials credentials) {
        super(context, monitorId, credentials);
        mOspConnection = new OspHttpConnectionTwitter(context, monitorId);
        initDaaList(mDaaContainer);
    }

    @Override
    public boolean avoidAutoLoginForTwoFa() {
        return true;
    }

    private void initDaaList(IDaaContainer daaContainer) {
        Context appContext = App.getContext();
        OspHttpConnectionTwitter ospHttpConnectionTwitter = (OspHttpConnectionTwitter) mOspConnection;
        daaContainer.add(new DaaHttpTwitter(appContext, ospHttpConnectionTwitter.getHttpClient()));
    }

    @Override
    public void serializeMonitor() {
        String serializedMonitor = new GsonBuilder().
                a().create().toJson(this);
        // The key joins mName and mOspAccountId, so each account of this monitor keeps its own
        // entry.
        Prefs.putString("active_monitoring_" + mName + mOspAccountId, serializedMonitor);
    }

}
