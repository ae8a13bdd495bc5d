/*
 * Declares the operations other DAA classes use to reach an HTTP client: setting a cookie jar,
 * sending a batch of asynchronous GET requests whose result comes back as a JSONArray through a
 * callback, and synchronous GET and POST calls that return a JSONObject.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.httpclients;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar.IOKHttpCookieJar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interface implemented by the HttpClients. It enables other DAA classes to interact with the HttpClient.
 * */
public interface IDaaHttpClientHandler {

    void setCookieJar(IOKHttpCookieJar okhttpcookiejar);

    void httpAsyncMultipleGetRequest(String url[], String headers[], CallbackTask.Callback<JSONArray> callback);

    JSONObject httpGetRequest(String url, String headers[], String content_type);

    JSONObject httpGetRequest(String url, String headers[], String content_type, int timeout);

    JSONObject httpPostRequest(String url, String headers[], String params, String content_type);
}
