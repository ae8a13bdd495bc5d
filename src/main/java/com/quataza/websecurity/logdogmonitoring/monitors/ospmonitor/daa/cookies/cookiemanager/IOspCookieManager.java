package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager;

import android.content.Context;

import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar.IOKHttpCookieJar;

import java.util.ArrayList;

import okhttp3.Cookie;

/**
 * A monitor's cookies, shared by its HTTP client and its WebViews.
 */
public interface IOspCookieManager {

	/**
	 * The HTTP client is expected to use this jar.
	 */
	public IOKHttpCookieJar getCookieStore();

	/**
	 * used by Webview activities to update the cookies.
	 * @param cookies - a list of cookies to be added to the 
	 *                  HTTP cookie store. 
	 */
	public void setCookiesByWebview(ArrayList<Cookie> cookies);

	/**
	 * Puts the store's cookies into the WebView cookie manager.
	 */
	public void setCookiesForWebview(Context context);

	/**
	 * Collects the WebView's cookies for url under the given domain, to be stored when the WebView
	 * is done.
	 */
	public void setWebViewTempCookies(String url, String domain);

	public ArrayList<Cookie> getWebViewTempCookies();

	public String getCookieValue(String name);

	public void clearCookies();

	public void setCookie(String name, String value, long expiresAt, String path, String domain, boolean secure, boolean httpOnly);
}
