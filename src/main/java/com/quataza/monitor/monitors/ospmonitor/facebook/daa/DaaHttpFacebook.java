package com.quataza.monitor.monitors.ospmonitor.facebook.daa;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.quataza.App;
import com.quataza.util.HashUtils;
import com.quataza.util.ResultCallback;
import com.quataza.logs.logger.AppLogger;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.daa.BasicDaaStatus;
import com.quataza.monitor.monitors.daa.DaaAsyncToSync;
import com.quataza.monitor.monitors.daa.DaaTextHttpResponseHandler;
import com.quataza.monitor.monitors.daa.IDaa;
import com.quataza.monitor.monitors.daa.IDaa.IStatus;
import com.quataza.monitor.monitors.daa.IDaaAsync;
import com.quataza.monitor.monitors.ospmonitor.daa.DaaSendDataHelper;
import com.quataza.monitor.monitors.ospmonitor.daa.HttpDaaHelper;
import com.quataza.monitor.monitors.ospmonitor.facebook.OspHttpConnectionFacebook;
import com.loopj.android.http.AsyncHttpClient;

import org.a.c.e;
import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the user's session-list page with the connection's logged-in HTTP client and reports it
 * through DaaSendDataHelper, which receives the hash so it can decide whether to send.
 */
public class DaaHttpFacebook implements IDaa , IDaaAsync{

	private static String NAME_FOR_ALARM = "FacebookHttpDaa";
	static String NAME_FOR_TIMESTAMP = NAME_FOR_ALARM+"_Timestamp";

	private AsyncHttpClient httpClient;
	@Expose(serialize = false, deserialize = false)
	BasicDaaStatus status;
	private OspHttpConnectionFacebook ospConnection;
	String accountId;
	
	public DaaHttpFacebook(Context context, OspHttpConnectionFacebook ospConnection) {
		
		this.httpClient = ospConnection.getHttpClient();
		this.ospConnection = ospConnection;
		status = new BasicDaaStatus();
	}
	
	@Override
	public String getName() {
		return NAME_FOR_ALARM;
	}

	@Override
	public IStatus getStatus(){
		return status;
	}
	
	@Override
	public void acquireData(final ResultCallback<Void> resultCallback) {
		
		//get user id from cookie
		String userId = null;
		// The user id comes only from the "c_user" session cookie; without it the page URL cannot
		// be built.
		for (Cookie cookie : ospConnection.getSessionCookies()){
			if ( cookie.getName().equals("c_user")){
				userId = cookie.getValue(); 
				break;
			}
		}
		
		if ( userId == null){
			
			//no success indication, most likely session expired
			AppLogger.getInstance().error("Facebook daa : no token found (session expired)" );
			status.setIsSessionExpired(true);
			// The callback always receives a non-null Exception on failure, so callers must not
			// rely on its message.
			resultCallback.run(null, new Exception());
		} else {
			
			String url = "https://www.facebook.com/ajax/settings/security/sessions.php?__user="+Uri.encode(userId)+"&__a=1&locale=en_US";
				
			
			HttpDaaHelper.enableRedirect(ospConnection.getHttpClient());
			
			AppLogger.getInstance().info("Facebook daa : execute get request" );
			ospConnection.getHttpClient().get(url, null, new DaaTextHttpResponseHandler(){
				@Override
				public void onResponse(int statusCode, Header[] headers, String responseBodyStr, Throwable error) {
					
					boolean errorFlag = false;
					boolean isSessionExpiredFlag = false;
					
					// A 200 response with a null body is treated as an error but not as an expired
					// session.
					if ((statusCode != 200) || (responseBodyStr == null)){
						errorFlag = true;
						AppLogger.getInstance().error("Facebook daa : get request error - " + statusCode );
					}
					else if ( !responseBodyStr.contains("uiInfoTable")){
						errorFlag = true;
						isSessionExpiredFlag = true;
						AppLogger.getInstance().error("Facebook daa : get request no activities found (session expired)");
					}					
						
					// Both flags are reset on every response, so a later success clears an earlier
					// expired-session mark.
					status.setHadErrorsAcquiringData(errorFlag);
					status.setIsSessionExpired(isSessionExpiredFlag);
							
					if (errorFlag){
						AppLogger.getInstance().error("Facebook daa : finished with error" );
						resultCallback.run(null, new Exception());
					} else {
						
						AppLogger.getInstance().info("Facebook daa : finished with success" );
						// Only the cleaned extract is hashed, while the full body is what gets
						// sent; if extraction fails the hash is of the empty string.
						String hash = HashUtils.hash(extractData(responseBodyStr));
						DaaSendDataHelper.checkHashAndSendData(App.getAppContext(), "facebook", 
								"facebook_session_page", accountId,
								responseBodyStr, hash, NAME_FOR_TIMESTAMP, resultCallback);
					}
						
					
				};
			});
		}
	}
	
	@Override
	public void acquireData() {
		DaaAsyncToSync.acquireData(this);
	}
	


	@Override
	public long getMonitorInterval() {
		// 1200000 ms is 20 minutes.
		return 1200000L;
	}


	@Override
	public boolean shouldSkipSendOn3G() {
		// The timestamp key is per account, so accountId must be set before this is called.
		return DaaSendDataHelper.shouldSkipSendOn3GHelper(NAME_FOR_TIMESTAMP+accountId, get3GSkipIntervalInMinutes());
	}


	@Override
	public void setCredentials(ICredentials credentials) {
		
	}
	
	@Override
	public void setAccountID(String accountID) {
		accountId = accountID;
	}
	
	/**
	 * Strips the "for (;;);" prefix and every ")))" before parsing the JSON. Any parse or shape
	 * failure returns the empty string instead of throwing.
	 */
	final String extractData(String strData){
		
		String $ = "";
		
		String data = strData.replace("for (;;);", "");
		data = data.replace(")))", "");

		try {			
			JSONObject obj = new JSONObject(data);	
			JSONArray arr = obj.getJSONArray("domops").getJSONArray(0);
			String str = arr.getString(3);
			// Keeps the text after the first "HTML(". If that marker is absent, indexOf is -1 and
			// this drops the first 4 characters.
			str = str.substring(str.indexOf("HTML(")+5);
			str = str.replace("\\u003C", "<");
			str = str.replace("\\", "");
						
			String html = org.a.a_2.a(str).x();
			
			e cleaner =e.a();
			// Only these tags, with the attribute lists below, survive cleaning, so changing them
			// changes the hash and can trigger a resend.
			cleaner.a(new String[]{"html","body","div","span","table","tbody","tr","td","th","thead","p","h2","a","i"});
			String[] attrs = new String[]{"class","name","role"};
			cleaner.a("div", attrs);
			cleaner.a("body", attrs);
			cleaner.a("tbody", attrs);
			cleaner.a("tr", attrs);
			cleaner.a("span", attrs);
			cleaner.a("i", attrs);
			cleaner.a("body", attrs);
			cleaner.a("thead", attrs);
			cleaner.a("p", attrs);
			cleaner.a("a", new String[]{"class","name","role","href"});
			cleaner.a("table", new String[]{"class","name","summary","width"});
			cleaner.a("td", new String[]{"class","name"});
			cleaner.a("th", new String[]{"class","name"});
			$ = org.a.a_2.a(html, cleaner);
			
			
		} catch (Exception e) {
			
		}
		
		return $;
	}
	
	private int get3GSkipIntervalInMinutes(){
		return 30;
	}
	
}
