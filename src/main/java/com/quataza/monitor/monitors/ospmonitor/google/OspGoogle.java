package com.quataza.monitor.monitors.ospmonitor.google;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quataza.App;
import com.quataza.Prefs;
import com.quataza.monitor.api.model.ActivationData;
import com.quataza.monitor.monitors.daa.IDaa;
import com.quataza.monitor.monitors.daa.IDaaContainer;
import com.quataza.monitor.monitors.ospmonitor.OspCredentials;
import com.quataza.monitor.monitors.ospmonitor.OspMonitor;
import com.quataza.monitor.monitors.ospmonitor.google.daa.DaaHttpGoogle;
import com.quataza.monitorstate.MonitorId;

import java.util.Iterator;

/**
 * Connection and DAA list must exist before any cookies are pushed to the DAAs.
 */
public class OspGoogle extends OspMonitor{

	public OspGoogle(Context context, MonitorId monitorId, OspCredentials credentials) {
		super(context, monitorId, credentials);
		
		mOspConnection = new OspHttpConnectionGoogle(context, monitorId);
		initDaaList(mDaaContainer);
	}
	
	private void initDaaList(IDaaContainer daaContainer) {
		daaContainer.add(new DaaHttpGoogle(App.getAppContext(), 
			((OspHttpConnectionGoogle) mOspConnection).getHttpClient()));
	}
	
	@Override
	public boolean avoidAutoLoginForTwoFa() {
		return true;
	}
	
	public void setPostLoginCookiesForDaas(){
		//set post login cookies
		Iterator<IDaa> itd = mDaaContainer.getIterator();
		while (itd.hasNext()) {
			// The cast assumes the container holds only DaaHttpGoogle instances, which initDaaList
			// guarantees.
			DaaHttpGoogle daa = (DaaHttpGoogle) (itd.next());
			
			daa.setPostLoginCookies(((OspHttpConnectionGoogle) mOspConnection).getSessionCookies());
		}
	}
	
	/**
	 * Restore path: it does not call the credentials constructor, so the new connection's session
	 * cookies are pushed to the DAA straight away.
	 */
	public OspGoogle(MonitorId monitorId) {
		
		mOspConnection = new OspHttpConnectionGoogle(App.getAppContext(), monitorId);
		initDaaList(mDaaContainer);
		
		setPostLoginCookiesForDaas();
	}
	
	@Override
	public void serializeMonitor() {
		// Only @Expose fields are written, so the DAA status and anything unannotated is not
		// persisted.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String strMonitor = gson.toJson(this);
	
		// The key combines monitor name and account id, so each account stores its own entry.
		Prefs.putString( "active_monitoring_"+mName+mOspAccountId, strMonitor);
		
	}

	@Override
	public void setDataAfterActivation(ActivationData activationData) {
		super.setDataAfterActivation(activationData);
		
		// Activation may bring new session cookies, so the DAAs get them again.
		setPostLoginCookiesForDaas();
	}
	
	@Override
	public void onSilentLoginDone() {
		setPostLoginCookiesForDaas();
	}
}
