package com.quataza.monitor.monitors.ospmonitor;

import com.quataza.utils.ResultCallback;

public interface IOspHttpConnection extends IOspConnection, IOspHttpConnectionCommon {
	
	/**
	 * Logs in without user interaction and reports the result to the callback.
	 */
	public void silentLogin(OspCredentials cc, ResultCallback<IOspHttpConnection$SilentLoginResult> callback);
	
	/**
	 * Redeclared from IOspHttpConnectionCommon; both declarations share one implementation.
	 */
	@Override
	public String getUserAgent();
		
}
