package com.quataza.monitor.monitors.ospmonitor.google;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.quataza.util.ResultCallback;
import com.quataza.logs.logger.AppLogger;
import com.quataza.monitor.monitors.ospmonitor.IOspHttpConnection;
import com.quataza.monitor.monitors.ospmonitor.IOspHttpConnection.SilentLoginResult;
import com.quataza.monitor.monitors.ospmonitor.OspCredentials;
import com.quataza.monitor.monitors.ospmonitor.OspHttpConnectionCommon;
import com.quataza.monitor.monitors.ospmonitor.google.daa.GoogleHttpDaaHelper;
import com.quataza.monitorstate.MonitorId;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class OspHttpConnectionGoogle implements IOspHttpConnection {

	@Expose
	private OspHttpConnectionCommon mOspHttpConnectionCommon;

	public OspHttpConnectionGoogle(Context context, MonitorId monitorId){

		mOspHttpConnectionCommon = new OspHttpConnectionCommon(context, monitorId);
	}

	@Override
	public String getUserAgent(){

		return mOspHttpConnectionCommon.getUserAgent();
	}

	@Override
	public List<Cookie> getSessionCookies (){

		return mOspHttpConnectionCommon.getSessionCookies ();
	}

	@Override
	public CookieStore getCookieStore(){

		return mOspHttpConnectionCommon.getCookieStore();
	}

	@Override
	public AsyncHttpClient getHttpClient(){

		return mOspHttpConnectionCommon.getHttpClient ();
	}

	@Override
	synchronized public void setCookiesByWebview( ArrayList<Cookie> cookies){

		mOspHttpConnectionCommon.setCookiesByWebview (cookies);
	}

	@Override
	public void silentLogin(final OspCredentials ospCredentials, final ResultCallback<SilentLoginResult> callback){

		// The store is cleared so no earlier session's cookies leak into the new login, then set
		// on the client again.
		getCookieStore ().clear();
		//set the new cookieStore (renew)
		getHttpClient ().setCookieStore(getCookieStore ());

		GoogleHttpDaaHelper.enableRedirectionForLogin(getHttpClient ());

		GoogleHttpDaaHelper.loginProcedureUntilNextStageRedirection(ospCredentials, getHttpClient(), new ResultCallback<String>() {

			@Override
			public void run(String redirectionUrl, Exception error) {

				if ( error != null){
					AppLogger.getInstance().error("Google silent login : finished with error");
					callback.run(SilentLoginResult.FAILURE_GENERAL, error);
				}
				else if (redirectionUrl.startsWith("https://accounts.google.com/signin/challenge/")) {

					AppLogger.getInstance().info("Google silent login : finished with two fa factor");
					callback.run(SilentLoginResult.FAILURE_2FA, new Exception());
				}
				else{
					AppLogger.getInstance().info("Google silent login : finished with success");
					callback.run(SilentLoginResult.SUCCESS, null);
				}
			}
		});
	}
}
