package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.CookieUtils;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.IOspConnection;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar.IOKHttpCookieJar;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar.OKHttpPersistentCookieJar;

import java.util.ArrayList;

import okhttp3.Cookie;

public class OspCommonCookieManager implements IOspConnection, IOspCookieManager {

	private IOKHttpCookieJar mCookieStore;
	private ArrayList<Cookie> mWebViewTempCookies = new ArrayList<>();

	public OspCommonCookieManager(MonitorKey monitorKey) {
        // Cookies are kept per monitor.
        mCookieStore = new OKHttpPersistentCookieJar(monitorKey.getMonitorName() + monitorKey.getAccountId());
	}

	/**
	 * The login's cookies start the monitor's session.
	 */
	@Override
	public void setDataAfterActivation(ExtraParams extraParams) {
		setCookiesByWebview(((LoginResult) extraParams).getCookies());
	}

	@Override
	public IOKHttpCookieJar getCookieStore() {
		return mCookieStore;
	}

    /**
     * Cookies are only added, never removed. Synchronized so concurrent WebView updates do not
     * interleave on the store.
     */
    @Override
    public synchronized void setCookiesByWebview (ArrayList<Cookie> cookies) {
        mCookieStore.addCookies(cookies);
    }

    /**
     * Synchronized on the class because the WebView cookie manager is process-wide. Callers wipe
     * the WebView cookies first, so afterwards the WebView holds only this store's cookies.
     */
    @Override
    public void setCookiesForWebview(Context context) {
        synchronized (OspCommonCookieManager.class) {
            // The account screens' web views start and stop CookieSyncManager's sync.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            for (Cookie cookie : mCookieStore.getCookies()) {
                LogHelper.log(cookie.name());

                // For example "n=v; expires=...; domain=d; path=/; secure".
                cookieManager.setCookie(cookie.domain(), cookie.toString());
            }
            cookieManager.flush();
        }
    }

	@Override
	public synchronized void setWebViewTempCookies(String url, String domain) {
		mWebViewTempCookies.addAll(CookieUtils.buildCookies(url, domain));
	}

	@Override
	public synchronized ArrayList<Cookie> getWebViewTempCookies() {
		return mWebViewTempCookies;
	}

	@Override
	public String getCookieValue(String name) {
		for (Cookie cookie : mCookieStore.getCookies()) {
			if (cookie.name().equals(name)) {
				return cookie.value();
			}
		}
		return null;
	}

	@Override
	public void clearCookies() {
		mCookieStore.clear();
	}

	@Override
	public void setCookie(String name, String value, long expiresAt, String path, String domain, boolean secure, boolean httpOnly) {
		Cookie.Builder builder = new Cookie.Builder().name(name).value(value).expiresAt(expiresAt).path(path).domain(domain);
		if (secure) {
			builder.secure();
		}
		if (httpOnly) {
			builder.httpOnly();
		}
		ArrayList<Cookie> cookies = new ArrayList<>();
		cookies.add(builder.build());
		mCookieStore.addCookies(cookies);
	}
}
