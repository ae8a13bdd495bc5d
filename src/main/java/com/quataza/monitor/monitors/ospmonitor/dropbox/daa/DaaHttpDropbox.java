/*
 * Polls the Dropbox account security page over HTTP with a shared async client and reduces the
 * page's sessions section to a restricted HTML string. That string's hash is passed, with the page
 * elements, to DaaSendDataHelper. acquireData(callback) sets redirect options on the client and
 * issues the GET. Its response handler writes error and session-expired flags to the shared status
 * object before calling back. setAccountID should be called first so the account id reaches both
 * the sender and the 3G skip key. The no-argument acquireData hands this object to DaaAsyncToSync.
 */
package com.quataza.monitor.monitors.ospmonitor.dropbox.daa;

import android.content.Context;

import com.quataza.App;
import com.quataza.util.ResultCallback;
import com.quataza.util.HashUtils;
import com.quataza.logs.logging.AppLogger;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.daa.BasicDaaStatus;
import com.quataza.monitor.monitors.daa.DaaAsyncToSync;
import com.quataza.monitor.monitors.daa.DaaTextHttpResponseHandler;
import com.quataza.monitor.monitors.daa.IDaa.IStatus;
import com.quataza.monitor.monitors.daa.IDaaAsync;
import com.quataza.monitor.monitors.ospmonitor.daa.DaaSendDataHelper;
import com.quataza.monitor.monitors.ospmonitor.daa.HttpDaaHelper;
import com.quataza.monitor.monitors.ospmonitor.daa.IDaaHttp;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class DaaHttpDropbox implements IDaaAsync, IDaaHttp {

	private static String NAME_FOR_ALARM = "DropboxHttpDaa";
	/**
	 * Timestamp key prefix passed to the send helper; shouldSkipSendOn3G appends the account id to
	 * it to build a per-account key.
	 */
	static String NAME_FOR_TIMESTAMP = NAME_FOR_ALARM + "_Timestamp";

	private AsyncHttpClient httpClient;
	/**
	 * Shared status that every response rewrites, so it describes only the most recent request.
	 */
	BasicDaaStatus status;
	/**
	 * Null until setAccountID is called; forwarded unchanged to the send helper and the 3G skip
	 * key.
	 */
	String accountId;
	public DaaHttpDropbox(Context context, AsyncHttpClient httpClient) {
		this.httpClient = httpClient;
		status = new BasicDaaStatus();
	}

	@Override
	public String getName() {
		return NAME_FOR_ALARM;
	}
	
	@Override
	public IStatus getStatus() {
		return status;
	}

	@Override
	public void acquireData(final ResultCallback<Void> clientCallback) {

		HttpDaaHelper.enableRedirect(httpClient);

		AppLogger.getInstance().info("Dropbox daa : execute get request");
		// Allowing circular redirects lets the GET continue through a redirect chain that revisits
		// a URL instead of failing there.
		httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);


		httpClient.get("https://www.dropbox.com/account/security", null, new DaaTextHttpResponseHandler(){

			@Override
			public void onResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				Elements sessions = null;
				boolean hadError = false;
				boolean isSessionExpired = false;

				// Three outcomes: a non-200 reply is a plain error, and a 200 body containing
				// "web_sessions" is parsed. Any other 200, including a null body, is treated as an
				// expired session, which also counts as an error.
				if (statusCode != HttpStatus.SC_OK) {
					hadError = true;
					AppLogger.getInstance().error("Dropbox daa : get request error - " + statusCode);

				}
				else if ((responseString != null) && (responseString.contains("web_sessions"))){
					try {
						sessions = getDropBoxAccountData(responseString);
					} catch (RuntimeException e) {
						AppLogger.getInstance().error("Dropbox daa : get request parsing page failed with exception");
						hadError = true;
					}
					// Null or empty parse results are errors, so the hashing branch below always
					// has elements to work on.
					if ((sessions == null) || sessions.isEmpty()) {
						AppLogger.getInstance().error("Dropbox daa : get request no parsed page");
						hadError = true;
					}
				}
				else {
					AppLogger.getInstance().error("Dropbox daa : get request no activities found (session expired)");
					hadError = true;
					isSessionExpired = true;
				}
				// Both flags are written on every response, replacing whatever an earlier request
				// left.
				status.setHadErrorsAcquiringData(hadError);
				status.setIsSessionExpired(isSessionExpired);

				if (hadError) {
					AppLogger.getInstance().error("Dropbox daa : finished with error");
					// Failures report a null result with a bare exception; the detail is only in
					// the log line above.
					clientCallback.run(null, new Exception());
				}
				else {
					AppLogger.getInstance().info("Dropbox daa : finished with success");
					// The hash is computed from extractData's output rather than from the whole
					// response string.
					String currentHash = HashUtils.getHash(extractData(sessions));
					DaaSendDataHelper.checkHashAndSendData(App.getContext(), "dropbox", "dropbox_security_page", 
							accountId, sessions.c(), currentHash, NAME_FOR_TIMESTAMP, clientCallback);
				}
			}
		});
	}


	/**
	 * Parses the raw page and returns what the query "#page-content div.c-tabs" yields. A runtime
	 * exception thrown here is caught by the response handler.
	 */
	final Elements getDropBoxAccountData(String pageSource) {

		Document doc = Jsoup.a(pageSource);
		Document.OutputSettings outputSettings = new Document.OutputSettings();
		outputSettings.a(false);
		doc.outputSettings(outputSettings);

		Elements page = doc.b("#page-content div.c-tabs");
		return page;
	}

	// keeps only the sessions section, without scripts, cleaned down to the allowed tags and attributes
	final String extractData(final Elements data) {
		Elements sessions = data.b("div#sessions");
		sessions.b("script").d();

		Whitelist safeList = Whitelist.a();
		// The tag and per-tag attribute lists below decide which markup survives in the returned
		// string. Editing any entry changes the string produced for the same page, and therefore
		// its hash.
		safeList.a(new String[]{"html", "body", "div", "table", "tbody", "tr", "td", "th", "thead", "p", "h2", "a", "img", "strong"});
		safeList.a("div", new String[]{"class"});
		safeList.a("body", new String[]{"class"});
		safeList.a("tbody", new String[]{"class"});
		safeList.a("tr", new String[]{"class"});
		safeList.a("body", new String[]{"class"});
		safeList.a("thead", new String[]{"class"});
		safeList.a("p", new String[]{"class"});
		safeList.a("a", new String[]{"class", "href"});
		safeList.a("table", new String[]{"class"});
		safeList.a("td", new String[]{"class"});
		safeList.a("th", new String[]{"class"});
		safeList.a("img", new String[]{"src", "class"});
		return Jsoup.clean(sessions.b(), safeList);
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
	public void setAccountID(String accountID) {
		this.accountId = accountID;
	}

	@Override
	public boolean shouldSkipSendOn3G() {
		// The key joins the timestamp name and the account id, so each account has its own
		// 30-minute 3G interval.
		return DaaSendDataHelper.shouldSkipSendOn3GHelper(NAME_FOR_TIMESTAMP + this.accountId, get3GSkipIntervalInMinutes());
	}
	
	private int get3GSkipIntervalInMinutes() {
		return 30;
	}

	@Override
	public void setCredentials(ICredentials credentials) {
        // not used
	}
}
