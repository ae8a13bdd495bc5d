/*
 * Base for server API calls: call() reads the SQLite-backed DocCache when caching is enabled, and
 * on a miss or with caching off sends the request built by the subclass's createRequest through
 * the shared ApiHttpClient, retrying only while no HTTP status has arrived. A non-empty body other
 * than the literal OK is handed to the subclass's parse, and is stored in the cache only if
 * parsing succeeds. QuataZaCommon.create must run before construction, and initDocCache before any
 * cacheable call, since the cache is a static shared by all instances. Session headers in
 * responses trigger SessionManager upgrade or renewal.
 */
package com.quataza.websecurity.logdogcommon.net;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.session2.SessionManager;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;

/**
 * Abstract class to prepare api method GET/POST <br/>
 * prepare querystring/postfields depends on inherited class implementation <br/>
 * parsing response is implemented by inherited class <br/>
 */
public abstract class ApiMethod {

    // base server url
    protected static String URL_BASE;
    // default retry timer for connecting
    private static final int DEFAULT_RETRY_INTERVAL = 500;
    private static final String TAG = "Abstract api";
    // cache provides client side caching of received API results
    private static DocCache sCache;
    /**
     * Key/value parameters in insertion order; GetApiMethod turns them into the query string, and
     * duplicate keys are kept.
     */
    private ArrayList<Pair<String, String>> mData;
    /**
     * The most recent request built by requestData; cancel looks it up, and it stays null until
     * the first attempt.
     */
    private Request mRequest;

    //api call state
    private boolean mCancelled;
    //attempts to connect
    private int mMaxTries;
    private String mReturnString;
    /**
     * Last HTTP status received; 0 means no response yet, which is what lets requestData retry.
     */
    private int mResultCode;
    private int mErrorCode;
    /**
     * When true, call skips the cache read but still saves a successfully parsed response.
     */
    private boolean mForceUpdate;
    /**
     * When true, call never touches the network; a cache miss returns the empty string from
     * loadDoc, or null if caching is off.
     */
    private boolean mUseCacheOnly;
    private boolean mIsCacheable;
    // Application Context
    private Context mContext;

    /**
     * Reading the config throws if QuataZaCommon.create has not run, and throws here if no server
     * URL is set.
     */
    public ApiMethod() {

        if (TextUtils.isEmpty(QuataZaCommon.getInstance().getConfig().getServerUrl())) {
            throw new RuntimeException("" +
                    "Api method config not initialized! init ApiMethodConfig before creating APIMethod");
        }
        // Static, so every new instance overwrites the base URL for all ApiMethod subclasses; the
        // config URL gets "/service" appended.
        URL_BASE = QuataZaCommon.getInstance().getConfig().getServerUrl() + "/service";
        mContext = QuataZaCommon.getInstance().getConfig().getContext();
        // One attempt by default; setMaxRetries raises it.
        mMaxTries = 1;
        mData = new ArrayList<>();
        mErrorCode = -1;
        forceUpdate(false);
    }

    public String call() {
        return call(DEFAULT_RETRY_INTERVAL);
    }

    // The main call method for API methods
    public String call(int retryInterval) {

        // retryInterval is the pause in milliseconds between attempts in requestData.
        String json = null;
        //check if cached data is fresh
        String url = getURL();

        // The cache key is the getURL value, taken before createRequest adds any query parameters
        // or body.
        if (mIsCacheable && !mForceUpdate) {
            // Offline, any cached copy is accepted however old; online, only one written less than
            // a day ago.
            long timeOut =
                    !NetworkInfoUtils.isNetworkConnected() ?
                            Long.MAX_VALUE :
                            DateUtils.DAY_IN_MILLIS;
            json = sCache.loadDoc(url, timeOut);
        }

        if ((!mUseCacheOnly) && (TextUtils.isEmpty(json))) {
            // no network connection and no cached data available
            if (!NetworkInfoUtils.isNetworkConnected()) {
                Log.d(TAG, "no network and could not find cache item for " + url);
                // Returns the empty string rather than null, the same result a request that
                // produced no body gives.
                return "";
            }
            json = requestData(url, retryInterval);
        }

        if (!TextUtils.isEmpty(json)) {
            Log.d(TAG, this.getClass().getName() + "Response: " + json);
            boolean succeeded = false;
            try {
                // The literal body OK is returned but never parsed, so it is never cached either.
                if (!json.equals("OK")) {
                    succeeded = parse(new JSONObject(json));
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            if (succeeded && mIsCacheable) {
                sCache.saveDoc(url, json);
            }
        }
        return json;
    }

    /**
     * Marks the method cancelled only if the request was found in the client's dispatcher; before
     * the first attempt mRequest is null and nothing is found. A set flag stops further retries
     * and the line loop in readStream.
     */
    public void cancel() {

        mCancelled = ApiHttpClient.getInstance().cancelRequest(mRequest);
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void forceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public void setCacheable(boolean isCacheable) {
        mIsCacheable = isCacheable;
    }

    public void useCacheOnly(boolean useCacheOnly) {
        mUseCacheOnly = useCacheOnly;
    }

    public void setMaxRetries(int max) {
        mMaxTries = max;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getReturnString() {
        return mReturnString;
    }

    /**
     * Must run before any call on a cacheable method, since call uses this shared static cache.
     */
    public static void initDocCache(Context ctx) {
        sCache = new DocCache(ctx);
    }

    public static void clearDocCahce() {
        sCache.clearAll();
    }

    protected ArrayList<Pair<String, String>> getData() {
        return mData;
    }

    protected void clearParams() {
        mData.clear();
    }

    protected abstract Request createRequest(String url);

    protected void addParams(String key, String value) {
        mData.add(new Pair<>(key, value));
    }

    protected abstract String getURL();

    /**
     * Returns null when the key is missing or its value cannot be read as a string; the JSON
     * helpers below follow the same pattern with defaults 0, false and 0f.
     */
    protected String getString(JSONObject json, String name) {
        try {
            if (json.has(name)) {
                return json.getString(name);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return null;
    }

    protected int getInt(JSONObject json, String name) {
        try {
            if (json.has(name)) {
                return json.getInt(name);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return 0;
    }

    protected boolean getBoolean(JSONObject json, String name) {
        try {
            if (json.has(name)) {
                return json.getBoolean(name);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    protected float getFloat(JSONObject json, String name) {
        try {
            if (json.has(name)) {
                return (float) json.getDouble(name);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return 0f;
    }

    /**
     * Fills subclass state from the response object; returning true marks success and lets call
     * cache the body.
     */
    protected abstract boolean parse(JSONObject json) throws JSONException;

    /**
     * True for 2xx statuses: 204 passes, while 304 and the initial 0 do not.
     */
    public boolean isResultCodeOk() {
        return mResultCode >= 200 && mResultCode < 300;
    }

    /**
     * Retries are driven only by the absence of any HTTP response: a 500 sets a non-zero code and
     * stops the loop just like a 200.
     */
    private boolean shouldRunNextHttpRequest() {
        return (mResultCode == 0);
    }

    /**
     * Sends up to mMaxTries attempts and returns the body read in the final attempt as a string,
     * or an empty string if none produced a body.
     */
    private String requestData(String url, int retryInterval) {

        StringBuffer bb = new StringBuffer();

        for (int i = 0; !mCancelled && shouldRunNextHttpRequest() && i < mMaxTries; i++) {

            try {
                // The request is rebuilt on every attempt and stored so cancel can find the call
                // in flight.
                mRequest = createRequest(url);

                Log.d(TAG, "request: " + url);
                Response response =
                        ApiHttpClient.getInstance().getClient().newCall(mRequest).execute();

                // Setting the status here means a response of any code ends the retry loop, even
                // if reading the body then fails.
                mResultCode = response.code();
                // Session headers are acted on before the body is read; each must equal exactly
                // "true".
                String headerSession = response.header("X-QuataZa-Session-Upgrade");
                if (TextUtils.equals(headerSession, "true")) {
                    SessionManager.getInstance(mContext).upgrade();
                }

                headerSession = response.header("X-QuataZa-Session-Renew");
                if (TextUtils.equals(headerSession, "true")) {
                    SessionManager.getInstance(mContext).renewIfExpired();
                }
                readStream(response, bb);
                response.close();

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            // Example: with mMaxTries 3 and two failed connections before a 200, the loop sleeps
            // twice for retryInterval ms; no sleep follows the last attempt.
            if (shouldRunNextHttpRequest() && (i + 1 < mMaxTries)) {
                Log.d(TAG, "wait and try to load again");
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                    // ignore and keep going
                }
                // Drops any partial text from the failed attempt so only one response body is
                // returned.
                bb = new StringBuffer();
            }
        }

        String xml = bb.toString();

        return xml;
    }

    /**
     * Decodes the body as UTF-8 and appends it line by line without the line breaks, so "a\nb"
     * becomes "ab"; a cancel stops reading early, and read errors are logged, keeping whatever was
     * already read.
     */
    private void readStream(Response response, StringBuffer bb) {
        try {
            InputStream in = response.body().byteStream();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
                try {
                    String s = br.readLine();
                    while (!mCancelled && s != null) {
                        bb.append(s);
                        s = br.readLine();
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                br.close();
            } catch (Exception e1) {
                Log.d(TAG, "Error while reading");
            }
            in.close();
        } catch (Exception e) {
            Log.d(TAG, "Error while opening input stream");
        }
    }
}
