/*
 * Builds POST requests whose body is one JSON object assembled through the add...Param methods and
 * serialized anew each time createRequest runs, so every retry sends the same body. It also keeps
 * its own copy of the base URL, fixed at construction.
 */
package com.quataza.websecurity.logdogcommon.net;

import android.content.Context;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract class for POST api requests, defines how to build JSON request
 */
public abstract class JsonPostApiMethod extends ApiMethod {

    private static final String TAG = "Abstract api";
    /**
     * Parameters accumulated for the body; a key added twice keeps only the later value.
     */
    private JSONObject mJSON = new JSONObject();

    /**
     * This request's own base URL: it hides the static one, which every later request re-sets.
     */
    protected final String URL_BASE;

    /**
     * Delegates with a null Context, which the next constructor ignores.
     */
    public JsonPostApiMethod() {
        this((Context) null);
    }

    /**
     * Copies the static base URL that ApiMethod's constructor has just set, so this request keeps
     * it even if a later instance changes the static.
     */
    public JsonPostApiMethod(Context ctx) {
        URL_BASE = ApiMethod.URL_BASE;
    }

    /**
     * Uses a caller-given base URL instead of the configured server URL.
     */
    public JsonPostApiMethod(String baseUrl) {
        URL_BASE = baseUrl;
    }

    /**
     * Serializes mJSON at the moment the request is built, with content type application/json in
     * UTF-8.
     */
    private RequestBody getJsonBody() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String kvpJson = mJSON.toString();
        return RequestBody.create(JSON, kvpJson);
    }

    @Override
    protected Request createRequest(String url) {

        Log.d(TAG, "POST-JSON: " + url);
        Log.d(TAG, "params: " + mJSON.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(getJsonBody())
                .build();

        return request;
    }

    /**
     * Like every add method below, a failing put is logged and that parameter is left out of the
     * body.
     */
    protected void addIntParam(String key, int value) {
        try {
            mJSON.put(key, value);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    protected void addLongParam(String key, long value) {
        try {
            mJSON.put(key, value);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    protected void addStringParam(String key, String value) {
        try {
            mJSON.put(key, value);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    protected void addArrayParam(String key, JSONArray value) {

        try {
            mJSON.put(key, value);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    protected void addObjectParam(String key, JSONObject value) {
        try {
            mJSON.put(key, value);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    protected void addParam(String key, Object value) {
        try {
            mJSON.put(key, value);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }


}
