/*
 * Collects recent sign-in activity from the Yahoo account activity page over the connection's HTTP
 * client. acquireData(callback) fetches the page, checks the status code and page content, and
 * sets BasicDaaStatus flags. It then finds device rows whose last use is recent and fetches each
 * row's detail page in parallel. The last detail response to finish adds the collected results to
 * the JSON and hands it to DaaSendDataHelper with the callback; when no rows qualify, the JSON is
 * sent at once. The synchronous acquireData() wraps the callback form through DaaAsyncToSync.
 */
package com.quataza.monitor.monitors.ospmonitor.yahoo.daa;

import android.content.Context;
import android.text.TextUtils;

import com.quataza.App;
import com.quataza.logs.logger.AppLogger;
import com.quataza.utils.ResultCallback;
import com.quataza.utils.ResultHolder;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.daa.BasicDaaStatus;
import com.quataza.monitor.monitors.daa.DaaAsyncToSync;
import com.quataza.monitor.monitors.daa.DaaTextHttpResponseHandler;
import com.quataza.monitor.monitors.daa.IDaa;
import com.quataza.monitor.monitors.daa.IDaaAsync;
import com.quataza.monitor.monitors.ospmonitor.daa.DaaSendDataHelper;
import com.quataza.monitor.monitors.ospmonitor.yahoo.OspHttpConnectionYahoo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DaaHttpYahoo implements IDaa, IDaaAsync {

    private static String NAME_FOR_ALARM = "YahooHttpDaa";
    static String NAME_FOR_TIMESTAMP = NAME_FOR_ALARM + "_Timestamp";
    BasicDaaStatus status;
    OspHttpConnectionYahoo connection;
    /**
     * Null until setAccountID is called; it is passed as is to the send helper and used in the 3G
     * skip key.
     */
    String accountId;

    public DaaHttpYahoo(Context context, OspHttpConnectionYahoo connection) {
        this.connection = connection;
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
    public void acquireData() {
        DaaAsyncToSync.acquireData(this);
    }

    @Override
    public long getMonitorInterval() {
        // 20 minutes
        return 1200000L;
    }

    @Override
    public void setAccountID(String accountID) {
        accountId = accountID;
    }

    @Override
    public void acquireData(final ResultCallback<Void> callback) {

        AppLogger.getInstance().info("Yahoo daa : execute get request");
        connection.getHttpClient().get("https://login.yahoo.com/account/activity?.lang=en-US", null, new DaaTextHttpResponseHandler() {
            @Override
            public void onResponse(int statusCode, Header[] headers, final String body, Throwable error) {

                final JSONObject yahooActivitiesData = new JSONObject();
                boolean hadErrorsAcquiringData = false;
                boolean isSessionExpired = false;

                // A non-200 status is an acquisition error; a 200 page without the text "Recent
                // activity" counts as both an error and an expired session.
                if (statusCode != 200) {
                    AppLogger.getInstance().error("Yahoo daa : get request error - " + statusCode);
                    hadErrorsAcquiringData = true;
                } else if (body != null && body.contains("Recent activity")) {
                    //all ok. go ahead
                } else {
                    AppLogger.getInstance().error("Yahoo daa : get request no activities found (session expired)");
                    hadErrorsAcquiringData = true;
                    isSessionExpired = true;
                }

                // extractData serves only as a presence check here: it returns null unless the
                // page has a '.tdevices-list' element and a comment containing (UTC).
                if (!hadErrorsAcquiringData && extractData(body) == null) {
                    AppLogger.getInstance().error("Yahoo daa : get request extracted data is null");
                    hadErrorsAcquiringData = true;
                }

                if (!hadErrorsAcquiringData) {
                    try {
                        // The whole page body, not the extracted text, is stored under
                        // recent_activity_page.
                        yahooActivitiesData.put("recent_activity_page", body);
                    } catch (JSONException e) {
                        AppLogger.getInstance().error("Yahoo daa : failed on putting body response to json");
                        hadErrorsAcquiringData = true;
                    }
                }

                // Both flags are written to status before the callback runs, so getStatus reflects
                // this attempt's outcome.
                status.setHadErrorsAcquiringData(hadErrorsAcquiringData);
                status.setIsSessionExpired(isSessionExpired);
                if (hadErrorsAcquiringData) {
                    AppLogger.getInstance().error("Yahoo daa : finished with error");
                    // The callback gets a null result and a bare Exception, and nothing is sent.
                    callback.run(null, new Exception());
                    return;
                }

                final Map<String, String> extractedActivitiesPath = extractRecentActivitiesPath(body);
                if (extractedActivitiesPath == null || extractedActivitiesPath.size() == 0) {
                    AppLogger.getInstance().info("Yahoo daa : finished with success, but without recent activities");
                } else {
                    // The counter starts at the number of paths and is decremented under lock by
                    // every detail response, failed ones included, so the send happens once all
                    // have returned. Example: three paths count 3, 2, 1, 0, and only the third
                    // response sends.
                    final ResultHolder<Integer> pathSizeHolder = new ResultHolder<>(extractedActivitiesPath.size());
                    final Object lock = new Object();
                    final JSONObject recentActivityData = new JSONObject();
                    for (final Map.Entry<String, String> entry : extractedActivitiesPath.entrySet()) {
                        String path = "https://login.yahoo.com" + entry.getValue();
                        connection.getHttpClient().get(path, null, new DaaTextHttpResponseHandler() {
                            @Override
                            public void onResponse(int statusCode, Header[] headers, String body, Throwable error) {
                                if (statusCode == 200 && body != null) {

                                    String extractedActivities = extractActivities(body);
                                    if (!TextUtils.isEmpty(extractedActivities)) {
                                        try {
                                            // Keyed by the row id from the activity page; a
                                            // response with no '.tdevices-history-list' adds
                                            // nothing.
                                            recentActivityData.put(entry.getKey(), extractedActivities);
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                                synchronized (lock) {
                                    pathSizeHolder.value = pathSizeHolder.value - 1;
                                    if (pathSizeHolder.value <= 0) {

                                        try {
                                            yahooActivitiesData.put("recent_activities", recentActivityData);
                                        } catch (JSONException e) {
                                        }

                                        AppLogger.getInstance().info("Yahoo daa : finished with success");
                                        DaaSendDataHelper.checkHashAndSendData(App.getContext(), "yahoo", "yahoo_login_events_page", accountId, yahooActivitiesData.toString(), null, NAME_FOR_TIMESTAMP, callback);
                                    }
                                }
                            }
                        });
                    }
                    // Returning here leaves the send to the last detail response, so the send at
                    // the end of this handler is not reached as well.
                    return;
                }

                // Reached only when no row qualifies; the JSON then holds just
                // recent_activity_page.
                DaaSendDataHelper.checkHashAndSendData(App.getContext(), "yahoo", "yahoo_login_events_page", accountId, yahooActivitiesData.toString(), null, NAME_FOR_TIMESTAMP, callback);
            }
        });

    }

    /**
     * Returns the '.tdevices-list' text with the matched UTC comment appended, or null when either
     * part is missing.
     */
    final String extractData(String body) {

        Elements devicesListElement = Jsoup.a(body).b(".tdevices-list");
        if (devicesListElement.size() == 0)
            return null;

        String toSend = devicesListElement.c();

        // Append the HTML comment holding the UTC timestamp
        Matcher m;
        try {
            // DOTALL lets the pattern span line breaks; because the leading .* is greedy, the
            // capture starts at the last <!-- that is followed somewhere by (UTC) and then -->.
            m = Pattern.compile(".*(<!--.*\\(UTC\\).*-->).*", Pattern.DOTALL).matcher(body);

            if (!m.matches()) {
                return null;
            } else {
                toSend += m.group(1);
            }
        } catch (IllegalStateException e) {
            return null;
        }

        return toSend;
    }

    /**
     * Maps each device row id to its activity detail path for recently used rows only; returns
     * null when there are no '.tdevices-list li' rows and an empty map when none qualify.
     */
    final Map<String, String> extractRecentActivitiesPath(String body) {

        Map<String, String> recentActivityPaths = new HashMap<>();
        // Accepted last-use texts, after lowercasing and trimming: this session, yesterday, or a
        // count of seconds, minutes, hours or days with at most two digits. Example: "12 Hours
        // ago" becomes "12 hours ago" and matches, while "100 days ago" and "2 weeks ago" do not.
        String days = "this\\ssession|^1\\ssecond\\sago|^\\d{1,2}\\sseconds\\sago|^1\\sminute\\sago|^\\d{1,2}\\sminutes\\sago|^1\\shour\\sago|^\\d{1,2}\\shours\\sago|yesterday|^1\\sday\\sago|^\\d{1,2}\\sdays\\sago";
        final Pattern pattern = Pattern.compile(days, Pattern.DOTALL);

        Elements recentActivitiesElements = Jsoup.a(body).b(".tdevices-list li");
        if (recentActivitiesElements.size() == 0)
            return null;

        for (Element element : recentActivitiesElements) {

            String lastUseDate = element.b(".last-use").e().t();

            if (!TextUtils.isEmpty(lastUseDate)) {
                lastUseDate = lastUseDate.toLowerCase().trim();
                Matcher m = pattern.matcher(lastUseDate);
                if (m.matches()) {
                    String id = element.b(".action-item-row").e().e("id");
                    String path = element.b("a[href^=/account/activity?fsId=]").e().e("href");
                    // Rows missing an id, or a link starting with /account/activity?fsId=, are
                    // skipped; a repeated id overwrites the earlier path.
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(path)) {
                        recentActivityPaths.put(id, path);
                    }
                }
            }
        }

        return recentActivityPaths;
    }

    final String extractActivities(String body) {

        Elements activitiesListElement = Jsoup.a(body).b(".tdevices-history-list");
        if (activitiesListElement.size() == 0)
            return null;

        return activitiesListElement.c();
    }

    @Override
    public boolean shouldSkipSendOn3G() {

        // Passes the shared helper a key of NAME_FOR_TIMESTAMP plus accountId and a 30-minute
        // interval.
        return DaaSendDataHelper.shouldSkipSendOn3GHelper(NAME_FOR_TIMESTAMP + accountId, get3GSkipIntervalInMinutes());
    }

    @Override
    public void setCredentials(ICredentials credentials) {
    }


    private int get3GSkipIntervalInMinutes() {

        return 30;
    }
}
