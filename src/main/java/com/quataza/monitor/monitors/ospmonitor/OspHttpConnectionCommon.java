package com.quataza.monitor.monitors.ospmonitor;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.quataza.AppLog;
import com.quataza.monitor.monitors.ospmonitor.daa.HttpDaaHelper;
import com.quataza.monitor.monitors.ospmonitor.daa.LdPersistentCookieStore;
import com.quataza.monitorstate.MonitorId;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class OspHttpConnectionCommon implements IOspHttpConnectionCommon {

	private String mUserAgent;
	private CookieStore mCookieStore;
    private AsyncHttpClient mAsyncHttpClient;

    private Context mContext;

	public OspHttpConnectionCommon(Context context, MonitorId monitorId) {
        // The default user agent is used whenever the caller gives none.
        this(context,monitorId,"Mozilla/5.0 (Linux; U; Android 1.0; en-us; Brightpaw Build/JZO54K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30,gzip(gfe),gzip(gfe)");

	}

	public OspHttpConnectionCommon(Context context, MonitorId monitorId, String userAgent) {

		mContext = context;
		mUserAgent = userAgent;

        // Cookies are kept per monitor.
        mCookieStore = new LdPersistentCookieStore(mContext, monitorId.getStringCode());

        // The client is built with the same user agent that getUserAgent() reports, then bound to
        // this monitor's cookie store.
        mAsyncHttpClient = HttpDaaHelper.createAsyncHttpClient(mUserAgent);
        mAsyncHttpClient.setCookieStore(mCookieStore);
	}
	@Override
	public String getUserAgent() {
		return mUserAgent;
	}


	@Override
	public List<Cookie> getSessionCookies() {
		return mCookieStore.getCookies();
	}


	@Override
	public CookieStore getCookieStore() {
		return mCookieStore;
	}

    /**
     * The cookie store is set again on every call, so callers always get a client bound to this
     * connection's store.
     */
    @Override
    public AsyncHttpClient getHttpClient() {
        // Re-attach the cookie store before handing out the client.
        mAsyncHttpClient.setCookieStore(mCookieStore);
        return mAsyncHttpClient;
    }

    /**
     * Cookies are only added, never removed. Synchronized so concurrent WebView updates do not
     * interleave on the store.
     */
    @Override
    public synchronized void setCookiesByWebview (ArrayList<Cookie> cookies) {
        for(Cookie cookie : cookies) {
            mCookieStore.addCookie(cookie);
        }
    }

    /**
     * Synchronized on the class because the WebView cookie manager is process-wide.
     */
    private static synchronized void copyCookiesToWebview(Context context, CookieStore cookieStore) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // WebView cookies are wiped first, so afterwards the WebView holds only this store's
        // cookies.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);

        List<Cookie> cookies = cookieStore.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                AppLog.log(cookie.getName());

                // For example "n=v; Domain=d; Path=/; Version=0; ", with " Secure; " appended for
                // secure cookies.
                String cookieAsString =
                        (cookie.getName() + "=" + cookie.getValue() + "; " ) +
                                ("Domain=" + cookie.getDomain() + "; ") +
                                ("Path=" + cookie.getPath() + "; ") +
                                ("Version=" + cookie.getVersion() + "; ") +
                                (cookie.isSecure() ? " Secure; " : "");
                cookieManager.setCookie(cookie.getDomain(), cookieAsString);
                cookieSyncManager.sync();
            }
        }
    }
}
