package com.quataza.monitor.monitors.ospmonitor.google.daa;

import com.quataza.App;
import com.quataza.Prefs;
import com.quataza.data.tasks.SendDataTask;
import com.quataza.util.HashUtils;
import com.quataza.util.ResultCallback;
import com.quataza.logs.logger.AppLogger;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.daa.BasicDaaStatus;
import com.quataza.monitor.monitors.daa.DaaAsyncToSync;
import com.quataza.monitor.monitors.daa.DaaTextHttpResponseHandler;
import com.quataza.monitor.monitors.daa.IDaa;
import com.quataza.monitor.monitors.daa.IDaaAsync;
import com.quataza.monitor.monitors.ospmonitor.daa.DaaSendDataHelper;
import com.quataza.monitor.monitors.ospmonitor.daa.HttpDaaHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.html.HtmlParser;
import org.jsoup.nodes.Document;

import android.content.Context;

public class DaaHttpGoogle implements IDaa, IDaaAsync {

    private static final String GMAIL_ACTIVITIES_URL_PREFS_KEY = "gmail_activities_url";
    private static String NAME_FOR_ALARM = "GoogleHttpDaa";
    static String NAME_FOR_TIMESTAMP = NAME_FOR_ALARM + "_Timestamp";

    private List<Cookie> postLoginCookies;
    private final AsyncHttpClient httpClient;

    String accountId = "";

    BasicDaaStatus status;
    private CookieStore cookieStore;

    private final GmailActivitiesUrl gmailActivitiesUrl;

    public DaaHttpGoogle(Context context, AsyncHttpClient httpClient) {
        gmailActivitiesUrl = new GmailActivitiesUrl(GMAIL_ACTIVITIES_URL_PREFS_KEY);
        this.httpClient = httpClient;
        cookieStore = new BasicCookieStore();
        status = new BasicDaaStatus();
    }

    public void setPostLoginCookies(List<Cookie> postLoginCookies) {
        this.postLoginCookies = postLoginCookies;
    }

    /**
     * Resets the shared client's cookies to exactly the post-login set before each request chain.
     * setPostLoginCookies must have been called first, because the loop iterates that list.
     */
    public void initHttpClientToPostLoginCookies(){
        cookieStore.clear();
        for(Cookie c : postLoginCookies) {
            cookieStore.addCookie(c);
        }
        httpClient.setCookieStore(cookieStore);
    }

    @Override
    public String getName() {
        return NAME_FOR_ALARM;
    }


    @Override
    public IStatus getStatus() {
        return this.status;
    }

    @Override
    public void acquireData() {
        DaaAsyncToSync.acquireData(this);
    }

    @Override
    public long getMonitorInterval() {
        // 1000 * 60 * 20 = 1,200,000 ms, or 20 minutes between runs.
        return 1000 * 60 * 20;
    }

    @Override
	public void setCredentials(ICredentials credentials) {

	}

    @Override
    public void setAccountID(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Only the error is passed on. The result is always delivered as null.
     */
    @Override
    public void acquireData(final ResultCallback<Void> callback) {
        acquireGmailData(new ResultCallback<Void>() {
            @Override
            public void run(Void value, Exception exception) {
                        if (exception != null){
                            callback.run(null, exception);
                        }
                        else{
                            callback.run(null, null);
                        }
            }
        });
    }

    final void setupGmailActivitiesUrl(String location) {
        int activitiesPrefixEndIndex;
        if (location.startsWith("https://mail.google.com/mail/x/")) {
            activitiesPrefixEndIndex = "https://mail.google.com/mail/x/".length();
        } else {
            activitiesPrefixEndIndex = "https://mail.google.com/mail/u/0/x/".length();
        }
        // If no slash follows the prefix, or the id has 4 characters or fewer, nothing is written
        // and the URL stored by an earlier run stays in use.
        int id_end = location.indexOf('/', activitiesPrefixEndIndex);
        if (-1 != id_end) {
            String id = location.substring(activitiesPrefixEndIndex, id_end);
            if (id.length() > 4) {
                gmailActivitiesUrl.set("https://mail.google.com/mail/u/0/h/" + id + "/?&v=ac&hl=en");
            }
        }
    }

    private void loadGmailAndSetupGmailActivitiesUrl(final ResultCallback<Void> callback) {

        GoogleHttpDaaHelper.enableRedirectionForLogin(httpClient);

        AppLogger.getInstance().info("Gmail daa : execute first get request");
        httpClient.get("https://mail.google.com/mail/", new DaaTextHttpResponseHandler() {
            @Override
            public void onResponse(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // Only a 302 counts as success here, because the activities URL comes from its
                // Location header. A plain 200 is read as a login page, so the session is flagged
                // as expired.
                if(statusCode == 302) {
                    String location = null;
                    // Header names are compared without regard to case, and the first Location
                    // header found wins.
                    for (int i = 0; i < headers.length; i++) {
                        if (headers[i].getName().toLowerCase().equals("location")) {
                            location = headers[i].getValue();
                            break;
                        }
                    }
                    setupGmailActivitiesUrl(location);
                    AppLogger.getInstance().info("Gmail daa : first get request set url");
                    callback.run(null, null);
                }
                else {
                    AppLogger.getInstance().error("Gmail daa : first get request error - " + statusCode);
                    status.setHadErrorsAcquiringData(true);
                    status.setIsSessionExpired(statusCode == 200);
                    callback.run(null, new Exception());
                }
            }
        });
    }

    /**
     * Sends the form's hidden "at" value back to the form action to get past the intermediate
     * page. If the page cannot be parsed, the body is reported and the callback gets an error
     * without any POST.
     */
    final void circumventIntermediateHtmlGmailPage(String responseBody, final ResultCallback<Void> callback) {
        String at;
        String action;
        RequestParams params = new RequestParams();
        try{
            Document doc = HtmlParser.parse(responseBody);
            action = doc.select("form").attr("action");
            at = doc.select("form input[name=at]").attr("value");
            params.add("at", at);
        } catch(RuntimeException e){
            App.getReporter().report("gmail", 0, responseBody, null);
            callback.run(null, new Exception());
            return;
        }

        // The POST's own status and body are ignored. Success is judged only by the retry of the
        // activities URL that follows.
        httpClient.post(action, params, new DaaTextHttpResponseHandler() {
            @Override
            public void onResponse(int statusCode, Header[] headers, String responseBody, Throwable error) {
                handleGmailActivitesUrl(false, callback);
            }
        });
    }

    /**
     * The URL is read from Prefs on every call, so it must have been set by
     * setupGmailActivitiesUrl in this run or an earlier one.
     */
    final void handleGmailActivitesUrl(final boolean allowIntermediateHtmlGmailPage, final ResultCallback<Void> callback) {
        AppLogger.getInstance().info("Gmail daa : execute second get request");
        httpClient.get(gmailActivitiesUrl.get(), new DaaTextHttpResponseHandler() {
            @Override
            public void onResponse(int statusCode, Header[] headers, String responseBody, Throwable error) {

                // The intermediate page is followed only on the first pass.
                // circumventIntermediateHtmlGmailPage calls back with false, so each run makes at
                // most one extra POST and cannot loop between the two pages.
                if(allowIntermediateHtmlGmailPage && null != responseBody && responseBody.contains("/?a=uia\" method=\"POST\"")) {
                    AppLogger.getInstance().info("Gmail daa : second get request circumvent Intermediate Html Gmail Page");
                    circumventIntermediateHtmlGmailPage(responseBody, callback);
                }
                else {
                    boolean hadErrors = false;
                    boolean sessionExpired = false;
                    if(statusCode != 200) {
                        AppLogger.getInstance().error("Gmail daa : second get request error - " + statusCode);
                        hadErrors = true;
                    }
                    else if (null != responseBody && responseBody.contains("activityHelp")) {
                        hadErrors = false;
                    }
                    else {
                        AppLogger.getInstance().error("Gmail daa : second get request no activities found (session expired)");
                        hadErrors = true;
                        sessionExpired = true;
                    }

                    // Both flags are written on every outcome, so a success clears any error or
                    // expiry left by the previous run.
                    status.setHadErrorsAcquiringData(hadErrors);
                    status.setIsSessionExpired(sessionExpired);

                    if(hadErrors) {
                        AppLogger.getInstance().error("Gmail daa : finished with error");
                        callback.run(null, new Exception());
                    }
                    else {
                        AppLogger.getInstance().info("Gmail daa : finished with success");
                        // The raw activity page is sent on each success, with no hash check. The
                        // Google account path, by contrast, hashes its data first.
                        new SendDataTask(App.getContext(), "google", "gmail_activity_page", accountId, responseBody, "").execute();
                        callback.run(null, null);
                    }
                }
            }
        });
    }


    private void acquireGmailData(final ResultCallback<Void> callback) {

        HttpDaaHelper.enableRedirect(httpClient);
        // Cookies are reset after redirects are enabled and before the first GET, so the request
        // goes out with the post-login session only.
        initHttpClientToPostLoginCookies();

        loadGmailAndSetupGmailActivitiesUrl(new ResultCallback<Void>() {
            @Override
            public void run(Void value, Exception exception) {
                if (exception != null) {
                    callback.run(null, exception);
                }
                else {
                    handleGmailActivitesUrl(true, callback);
                }
            }
        });
    }

    /**
     * DOTALL plus a greedy ".*" matches from the first ["sfe up to just before the last "}});" in
     * the page. The lookahead leaves "}});" out of the result. Returns null when there is no
     * match.
     */
    final String getGoogleAccountJsonData(String html) {
        Pattern r;
        Matcher m;
        r = Pattern.compile("\\[\"sfe.*(?=\\}\\}\\);)", Pattern.DOTALL);
        m = r.matcher(html);
        if(m.find()) {
            String data = m.group();
            return data;
        }
        return null;
    }

    private void acquireGoogleAccountData(final ResultCallback<Void> callback) {

        HttpDaaHelper.enableRedirect(httpClient);
        initHttpClientToPostLoginCookies();

        AppLogger.getInstance().info("Google daa : execute get request");
        httpClient.get("https://security.google.com/settings/security/notifications",  new DaaTextHttpResponseHandler() {
            @Override
            public void onResponse(int statusCode, Header[] headers, String responseBody, Throwable error) {
                boolean hadErrors = false;
                boolean sessionExpired = false;
                String dispatch_data = null;

                if(statusCode != 200) {
                    AppLogger.getInstance().error("Google daa : get request error - " + statusCode);
                    hadErrors = true;
                }
                else {
                   // An error container on a 200 page counts as an error but not as an expired
                   // session.
                   if(null != responseBody && responseBody.contains("af-error-container")) {
                        AppLogger.getInstance().error("Google daa : get request error - af error container found");
                        hadErrors = true;
                    }
                    else {
                        if(null != responseBody) {
                            dispatch_data = getGoogleAccountJsonData(responseBody);
                        }
                        // A page without the JSON block is taken as an expired session.
                        if(dispatch_data == null) {
                            AppLogger.getInstance().error("Google daa : get request no activities found (session expired)");
                            hadErrors = true;
                            sessionExpired = true;
                        }
                    }
                }

                status.setHadErrorsAcquiringData(hadErrors);
                status.setIsSessionExpired(sessionExpired);

                if(hadErrors) {
                    AppLogger.getInstance().error("Google daa : finished with error");
                    callback.run(null, new Exception());
                }
                else {
                    AppLogger.getInstance().info("Google daa : finished with success");
                    // The hash lets checkHashAndSendData decide whether the data changed since the
                    // last send. The callback is handed on, so that helper completes this run.
                    String dataHash = HashUtils.hash(dispatch_data);
                    DaaSendDataHelper.checkHashAndSendData(
                            App.getContext(),
                            "google",
                            "google_activity_page",
                            accountId,
                            dispatch_data,
                            dataHash,
                            NAME_FOR_TIMESTAMP,
                            callback);
                }
            }
        });
    }

    @Override
    public boolean shouldSkipSendOn3G() {
        // The timestamp key is suffixed with the account id, so each account keeps its own skip
        // window.
        return DaaSendDataHelper.shouldSkipSendOn3GHelper(NAME_FOR_TIMESTAMP + accountId, get3GSkipIntervalInMinutes());
    }

    private int get3GSkipIntervalInMinutes() {
        // 60 / 2 gives a skip window of 30 minutes.
        return 60 / 2;
    }


    /**
     * Persists the URL in Prefs under one fixed key, so the value survives restarts and is shared
     * by every instance and account.
     */
    class GmailActivitiesUrl {
        private String prefsKey;

        public GmailActivitiesUrl(String prefsKey) {
            this.prefsKey = prefsKey;
        }

        public void set(String gmailActivitiesUrl) {
            Prefs.putString(prefsKey, gmailActivitiesUrl);
        }

        public String get() {
            return Prefs.getString(prefsKey);
        }

    }

}
