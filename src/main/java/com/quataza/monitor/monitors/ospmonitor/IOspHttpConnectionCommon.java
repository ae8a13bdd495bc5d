package com.quataza.monitor.monitors.ospmonitor;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * HTTP state shared by a connection: the cookie store, the user agent and the client.
 */
public interface IOspHttpConnectionCommon {
	public List<Cookie> getSessionCookies();

	public CookieStore getCookieStore();
	
	/**
	 * used by Webview activities to update the cookies.
	 * @param cookies - a list of cookies to be added to the 
	 *                  HTTP cookie store. 
	 */
	public void setCookiesByWebview(ArrayList<Cookie> cookies);

	public String getUserAgent();

	/**
	 * The returned client is expected to use the same cookie store that getCookieStore() returns.
	 */
	public AsyncHttpClient getHttpClient();
	
}
