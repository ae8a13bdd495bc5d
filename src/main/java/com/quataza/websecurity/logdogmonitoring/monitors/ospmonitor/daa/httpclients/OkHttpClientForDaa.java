package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.httpclients;

import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar.IOKHttpCookieJar;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DAA scripts' HTTP client, on the monitor's cookie jar (none for data breach DAAs). Headers
 * come as "Name: value" strings. Each response is handed to the script as
 * {"status_code": 200, "body": "..."}, or {"status_code": -1, "error": "..."} when none came.
 */
public class OkHttpClientForDaa implements IDaaHttpClientHandler {

    private OkHttpClient client;
    private String userAgent;

    public OkHttpClientForDaa(IOKHttpCookieJar cookieJar, String userAgent) {
        this.userAgent = userAgent;
        client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        setCookieJar(cookieJar);
    }

    @Override
    public void setCookieJar(IOKHttpCookieJar okhttpcookiejar) {
        if (okhttpcookiejar != null) {
            client = client.newBuilder().cookieJar(okhttpcookiejar).build();
        }
    }

    /**
     * The GETs run one after the other on a new thread; the callback gets their results in the
     * urls' order.
     */
    @Override
    public void httpAsyncMultipleGetRequest(final String[] url, final String[] headers, final CallbackTask.Callback<JSONArray> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray results = new JSONArray();
                for (String current : url) {
                    results.put(httpGetRequest(current, headers, null));
                }
                callback.run(results, null);
            }
        }).start();
    }

    @Override
    public JSONObject httpGetRequest(String url, String[] headers, String content_type) {
        return httpGetRequest(url, headers, content_type, 0);
    }

    /**
     * content_type, when given, is sent as the Accept header; a timeout of 0 keeps the client's.
     */
    @Override
    public JSONObject httpGetRequest(String url, String[] headers, String content_type, int timeout) {
        Request.Builder request = newRequest(url, headers);
        if (content_type != null) {
            request.header("Accept", content_type);
        }
        OkHttpClient current = timeout <= 0 ? client : client.newBuilder().readTimeout(timeout, TimeUnit.SECONDS).build();
        return execute(current, request.build());
    }

    @Override
    public JSONObject httpPostRequest(String url, String[] headers, String params, String content_type) {
        Request.Builder request = newRequest(url, headers).post(RequestBody.create(MediaType.parse(content_type), params));
        return execute(client, request.build());
    }

    private Request.Builder newRequest(String url, String[] headers) {
        Request.Builder request = new Request.Builder().url(url);
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (headers != null) {
            for (String header : headers) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    request.addHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
            }
        }
        return request;
    }

    private JSONObject execute(OkHttpClient current, Request request) {
        JSONObject result = new JSONObject();
        try {
            try (Response response = current.newCall(request).execute()) {
                result.put("status_code", response.code());
                result.put("body", response.body().string());
            } catch (Exception e) {
                LogbackLogger.getRootLogger().error("OkHttpClientForDaa: " + request.url().host() + " : " + e);
                result.put("status_code", -1);
                result.put("error", e.toString());
            }
        } catch (JSONException e) {
            // put never fails for these values
        }
        return result;
    }
}
