/*
 * Evernote connection that delegates the client, cookie store and user agent to an
 * OspHttpConnectionCommon. On top of that it adds Evernote-specific cookie handling and a
 * form-post silent login. silentLogin first clears every cookie except rem_comp, then posts the
 * credentials with redirects disabled. It classifies the reply: a 302 to OTCAuth.action means a
 * second factor is needed, and any non-302 is a general failure. Otherwise success depends on a
 * cookie named auth being present afterwards.
 */
package com.quataza.monitor.monitors.ospmonitor.evernote;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.quataza.App;
import com.quataza.util.ResultCallback;
import com.quataza.logs.logging.AppLogger;
import com.quataza.monitor.monitors.daa.DaaTextHttpResponseHandler;
import com.quataza.monitor.monitors.ospmonitor.IOspHttpConnection;
import com.quataza.monitor.monitors.ospmonitor.IOspHttpConnection.SilentLoginResult;
import com.quataza.monitor.monitors.ospmonitor.OspCredentials;
import com.quataza.monitor.monitors.ospmonitor.OspHttpConnectionCommon;
import com.quataza.monitor.monitors.ospmonitor.daa.HttpDaaHelper;
import com.quataza.monitorstate.MonitorId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class OspHttpConnectionEvernote implements IOspHttpConnection {

	/**
	 * Holds all client, cookie-store and user-agent state; every getter below delegates to it.
	 */
	@Expose
	OspHttpConnectionCommon mOspHttpConnectionCommon;
	private final String COOKIE_STORE_NAME = "evernote";
	public OspHttpConnectionEvernote(Context context, MonitorId monitorId) {
		mOspHttpConnectionCommon = new OspHttpConnectionCommon(context, monitorId);

	}
	
	@Override
	public String getUserAgent() {
		return mOspHttpConnectionCommon.getUserAgent();
	}

	@Override
	public List<Cookie> getSessionCookies() {
		return mOspHttpConnectionCommon.getSessionCookies();
	}

	@Override
	public CookieStore getCookieStore() {
		return mOspHttpConnectionCommon.getCookieStore();
	}

	@Override
	public AsyncHttpClient getHttpClient() {
		return mOspHttpConnectionCommon.getHttpClient();
	}


    @Override
    public synchronized void setCookiesByWebview(ArrayList<Cookie> cookies) {
        CookieStore cookieStore = mOspHttpConnectionCommon.getCookieStore();

        for (Cookie cookie : cookies) {
            if (!TextUtils.equals(cookie.getName().trim(), "tf_auth")) {
                cookieStore.addCookie(cookie);
            }
        }
    }

	/**
	 * If several cookies are named rem_comp, the last one in list order is kept. Clearing the
	 * store first removes any auth cookie left from an earlier session.
	 */
	private void keepOnlyRememberComputerCookie() {
		Cookie rememberComputerCookie = null;
		List<Cookie> listCookies = getCookieStore().getCookies();
		for (Cookie cookie : listCookies) {
			if (cookie.getName().equals("rem_comp")) {
				rememberComputerCookie = cookie;
			}
		}
		getCookieStore().clear();
		if (null != rememberComputerCookie) {
			getCookieStore().addCookie(rememberComputerCookie);
		}
	}

	
	@Override
	public void silentLogin(OspCredentials ospCredentials, final ResultCallback<IOspHttpConnection.SilentLoginResult> clientCallback) {

		keepOnlyRememberComputerCookie();
		AsyncHttpClient httpClient = mOspHttpConnectionCommon.getHttpClient();
		RequestParams params = new RequestParams();
		params.add("username", ospCredentials.getUsername());
		params.add("password", ospCredentials.getPassword());
		params.add("rememberMe", "true");
		params.add("login", "Sign in");

		// Redirects stay off so the handler receives the 302 and its Location header rather than
		// the page it points to.
		HttpDaaHelper.disableRedirect(httpClient);

		AppLogger.getInstance().info("Everonte silent login : execute post request");

		httpClient.post(App.getContext(), "https://www.evernote.com/Login.action",
				params, new DaaTextHttpResponseHandler() {
					@Override
					public void onResponse(int status, Header[] headers,
										   String responseString, Throwable error) {

						// A 302 whose Location is not OTCAuth.action falls through to the
						// auth-cookie check below.
						if (status == HttpStatus.SC_MOVED_TEMPORARILY) { // 302
							// The header name is matched case-insensitively, while the Location
							// value must match exactly.
							for (Header header : headers) {
								if ((header.getName().toLowerCase().equals("location") ) &&
										("https://www.evernote.com/OTCAuth.action".equals(header.getValue()))
										) {
									AppLogger.getInstance().info("Everonte silent login : finished with two fa factor");
									clientCallback.run(SilentLoginResult.FAILURE_2FA, new Exception());
									return;
								}

							}
						} else {
							AppLogger.getInstance().error("Everonte silent login : post request error - " + status);
							clientCallback.run(SilentLoginResult.FAILURE_GENERAL, new Exception());
							return;
						}

						Boolean hasAuthCookie = false;
						// Login is judged only by a cookie named exactly auth, not by the response
						// body.
						List<Cookie> cookies = mOspHttpConnectionCommon.getSessionCookies();
						for (Cookie cookie : cookies) {
							if (cookie.getName().equals("auth")) {
								hasAuthCookie = true;
								break;
							}
						}
						if (hasAuthCookie) {
							AppLogger.getInstance().info("Everonte silent login : finished with success");
							// Success passes a null error, while every failure path passes a bare
							// exception.
							clientCallback.run(SilentLoginResult.SUCCESS, null);
						} else {
							AppLogger.getInstance().error("Everonte silent login : finished with error - auth cookie not found");
							clientCallback.run(SilentLoginResult.FAILURE_GENERAL, new Exception());
						}
					
					}
		});
	}

}
