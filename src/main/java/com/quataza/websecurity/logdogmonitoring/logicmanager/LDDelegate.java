/*
 * Bridge between script-driven monitoring logic and native services. Methods marked
 * @JavascriptInterface are callable from WebView JavaScript for logging, cookie access, status
 * flags, credentials, click counting and HTML attribute extraction. The request methods take a
 * Rhino Function and call it back inside the stored scope with the response serialized as a
 * string. finishedLogic and sendActivites hand control and data back to the caller through the
 * callback and ServerDataSender passed at construction.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.BasicDaaStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager.IOspCookieManager;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.httpclients.IDaaHttpClientHandler;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Delegate class to handle interaction between javascript and native code
 */
public class LDDelegate {
    
    private JSONObject credentials;
    /**
     * The Rhino scope passed as both scope and this-object when invoking script callbacks.
     */
    Scriptable scope;
    private String accountId;
    private String monitorName;
    private String logicName;
    private IOspCookieManager iOspCookieManager;
    private IDaaHttpClientHandler httpClient;
    /**
     * Shared status object that setStatus writes into, so the owner can read the outcome after the
     * script finishes.
     */
    private BasicDaaStatus status;
    private CallbackTask.Callback<Object> callback;
    private final ServerDataSender sendDataToServer;

    /**
     * Starts at zero per delegate and only increases; scripts read it back through
     * getClickCounter.
     */
    private int clickCounter;

    public LDDelegate(Scriptable scope, String accountId, String monitorName, String logicName, BasicDaaStatus status, IOspCookieManager cookieManager, JSONObject credentials, IDaaHttpClientHandler httpClient, ServerDataSender sendDataToServer, CallbackTask.Callback<Object> callback) {
        this.scope = scope;
        this.monitorName = monitorName;
        this.logicName = logicName;
        this.iOspCookieManager = cookieManager;
        this.httpClient = httpClient;
        this.credentials = credentials;
        this.status = status;
        this.accountId = accountId;
        this.callback = callback;
        this.sendDataToServer = sendDataToServer;

        this.clickCounter = 0;
    }
    
    @JavascriptInterface
    public void logInfo(String info) {
        LogbackLogger.getRootLogger().info(info);
    }

    @JavascriptInterface
    public void logError(String error) {
        LogbackLogger.getRootLogger().error(error);
    }
    @JavascriptInterface
    public void logDebug(String debug) {
    LogbackLogger.getRootLogger().debug(debug);
}

    /**
     * Signals completion to the owner by running the callback with null result and null error.
     */
    @JavascriptInterface
    public void finishedLogic() {
        callback.run(null, null);
    }
    
    @JavascriptInterface
    public void extractCookies(String url, String headers) {
        this.iOspCookieManager.setWebViewTempCookies(url, headers);
    }
    
    @JavascriptInterface
    public void setStatus(boolean hasError, boolean isSessionExpired) {
        this.status.setHadErrorsAcquiringData(hasError);
        this.status.setIsSessionExpired(isSessionExpired);
    }

    /**
     * Hands the raw string straight to the ServerDataSender supplied by the owner.
     */
    @JavascriptInterface
    public void sendActivites(String data) {
        sendDataToServer.send(data);
    }

    /**
     * The callback runs when the client's asynchronous batch completes, and the script receives
     * the JSONArray as one string.
     */
    public void multipleGetRequest(String[] urls, String[] headers, final Function function) {
        this.httpClient.httpAsyncMultipleGetRequest(urls, headers, new CallbackTask.Callback() {
                @Override
                public void run(Object o, Exception e) {
                    onResult((JSONArray) o, e);
                }

                public void onResult(JSONArray result, Exception e) {
                    try {
                        // Context.enter binds a Rhino context to the current thread; the finally
                        // block pairs it with Context.exit, even if the script throws.
                        function.call(Context.enter(), scope, scope, new Object[] { result.toString() });
                    } finally {
                        Context.exit();
                    }
                }
            });
    }

    /**
     * Synchronous: the HTTP call blocks, then the script function is invoked with the JSON reply
     * as a string.
     */
    public void getRequestWithHeadersRetry(String url, String[] headers, String expectedGzipContent, int maxListLen, Function function) {
        JSONObject result = null;
        result = this.httpClient.httpGetRequest(url, headers, expectedGzipContent, maxListLen);
        try {
            function.call(Context.enter(), scope, scope, new Object[] { result.toString() });
        } finally {
            Context.exit();
        }
    }

    /**
     * Passes 0 as maxListLen to the retrying variant.
     */
    public void getRequestWithHeaders(String url, String[] headers, String expectedGzipContent, Function function) {
        this.getRequestWithHeadersRetry(url, headers, expectedGzipContent, 0, function);
    }

    /**
     * Passes null for the expected gzip content.
     */
    public void getRequest(String url, String[] headers, Function function) {
        this.getRequestWithHeaders(url, headers, null, function);
    }
    
    public void postRequest(String url, String[] headers, String data, String contentType, Function function) {    
        JSONObject result = this.httpClient.httpPostRequest(url, headers, data, contentType);
        try {
            function.call(Context.enter(), scope, scope, new Object[] { result.toString() });
        } finally {
            Context.exit();
        }
    }
    
    @JavascriptInterface
    public void incrementClickCounter() {
        this.clickCounter++;
    }
    
    @JavascriptInterface
    public int getClickCounter() {
        return this.clickCounter;
    }
    
    @JavascriptInterface
    public String getMonitorCredentials() {
        return this.getCredentials();
    }
    
    @JavascriptInterface
    public String getCredentials() {
        return (this.credentials == null) ? "{}" : this.credentials.toString();
    }

    /**
     * For each selector key in jsonElements, collects one value per matched element: the outer
     * HTML for "raw", the text for "text", otherwise the named attribute. For example,
     * {"a.next":"href"} becomes {"a.next":["/p2", ...]}. An invalid jsonElements string returns
     * whatever was built so far, possibly "{}".
     */
    @JavascriptInterface
    public String getElementsAttributesWithPageAndElements(String page, String jsonElements) {
        JsonObject result = new JsonObject();
        try {
            Document doc = Jsoup.parse(page);
            JSONObject elements = new JSONObject(jsonElements);
            Iterator<String> keys = elements.keys();
            for (;keys.hasNext();) {
                String key = keys.next();
                String attr = elements.getString(key);
                Elements domElements = doc.select(key);
                JsonArray attributes = new JsonArray();
                for (Element e : domElements) {
                    if (TextUtils.equals(attr, "raw")) {
                        attributes.add(new JsonPrimitive(e.outerHtml()));
                    } else if (TextUtils.equals(attr, "text")) {
                        attributes.add(new JsonPrimitive(e.text()));
                    } else {
                        // Jsoup returns an empty string when the attribute is absent, so each
                        // match still adds one entry.
                        attributes.add(new JsonPrimitive(e.attr(attr)));
                    }
                }
                result.add(key, attributes);
            }
        } catch (JSONException e) {

        }
        return new Gson().toJson(result);
    }

    @JavascriptInterface
    public String getCookieValue(String cookieName) {
        return this.iOspCookieManager.getCookieValue(cookieName);
    }

    @JavascriptInterface
    public void clearCookies() {
        this.iOspCookieManager.clearCookies();
        LogbackLogger.getRootLogger().info("Cleared cookies");
    }

    @JavascriptInterface
    public void setCookie(String key, String value, long expiration, String path, String domain, boolean isSecure, boolean isHttpOnly) {
        this.iOspCookieManager.setCookie(key, value, expiration, path, domain, isSecure, isHttpOnly);
    }
    
    public void initHttpClientToPostLoginCookies() {
        
    }

}
