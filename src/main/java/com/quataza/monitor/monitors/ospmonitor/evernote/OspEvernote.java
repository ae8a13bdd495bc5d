/*
 * Sets up an Evernote monitor. Each constructor creates an Evernote HTTP connection and registers
 * one DaaHttpEvernote built on that connection's HTTP client, so logins and data requests share
 * one client. serializeMonitor stores the monitor as JSON in Prefs under "active_monitoring_" plus
 * the monitor name and account id.
 */
package com.quataza.monitor.monitors.ospmonitor.evernote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quataza.App;
import com.quataza.Prefs;
import com.quataza.monitor.monitors.daa.IDaaContainer;
import com.quataza.monitor.monitors.ospmonitor.OspCredentials;
import com.quataza.monitor.monitors.ospmonitor.OspMonitor;
import com.quataza.monitor.monitors.ospmonitor.evernote.daa.DaaHttpEvernote;
import com.quataza.monitorstate.MonitorId;

public class OspEvernote extends OspMonitor {


	public OspEvernote(MonitorId id) {
		super();
		mOspConnection = new OspHttpConnectionEvernote(App.getContext(), id);
		this.initDaaList(mDaaContainer);
	}

	@Override
	public boolean avoidAutoLoginForTwoFa() {
		return false;
	}

	public OspEvernote(Context context, MonitorId id, OspCredentials ospCredentials) {
		super(context, id, ospCredentials);
		mOspConnection = new OspHttpConnectionEvernote(context, id);
		this.initDaaList(mDaaContainer);
	}

	private void initDaaList(IDaaContainer daaContainer) {
		Context context = App.getContext();
		// The cast holds because both constructors assign an OspHttpConnectionEvernote to
		// mOspConnection just before calling this.
		daaContainer.add(new DaaHttpEvernote(context, ((OspHttpConnectionEvernote)mOspConnection).getHttpClient()));
	}

    @Override
    public void serializeMonitor() {
        GsonBuilder gson = new GsonBuilder();
        gson.a();
        Gson gs_on = gson.create();
        String json = gs_on.toJson(this);
        Prefs.put(("active_monitoring_" + mName) + mOspAccountId, json);
    }
}
