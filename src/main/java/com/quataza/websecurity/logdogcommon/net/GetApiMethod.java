/*
 * Builds GET requests by appending the parameters collected with addParams to the subclass URL as
 * a query string; subclasses still supply getURL and parse.
 */
package com.quataza.websecurity.logdogcommon.net;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Request;

/**
 * Abstract class for GET api requests defines how to build query string
 */
public abstract class GetApiMethod extends ApiMethod {

    private static final String TAG = "Abstract api";

    /**
     * Both constructors rely on ApiMethod's constructor; the Context argument is ignored.
     */
    public GetApiMethod() {
    }

    public GetApiMethod(Context ctx) {
    }

    /**
     * Values are URL-encoded as UTF-8 but keys are appended as given. Example: params (q, "a b")
     * and (n, "1") give url?q=a+b&n=1. If encoding throws, for instance on a null value, the URL
     * built so far is used.
     */
    @Override
    protected Request createRequest(String url) {

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        try {
            ArrayList<Pair<String, String>> data = getData();
            if (!data.isEmpty()) {
                sb.append("?");
                sb.append(data.get(0).first);
                sb.append("=");
                sb.append(URLEncoder.encode(data.get(0).second, "UTF-8"));
                for (int i = 1; i < data.size(); i++) {
                    Pair<String, String> kvp = data.get(i);
                    sb.append("&");
                    sb.append(kvp.first);
                    sb.append("=");
                    sb.append(URLEncoder.encode(kvp.second, "UTF-8"));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        Log.d(TAG, "GET: " + sb.toString());

        Request request = new Request.Builder()
                .url(sb.toString())
                .build();

        return request;
    }
}
