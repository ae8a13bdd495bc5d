/*
 * GET request for the server clock; after call(), getServerTimeMs holds the parsed "time_ms"
 * value, or 0 if parse never ran.
 */
package com.quataza.websecurity.logdogcommon.session.api;

import com.quataza.websecurity.logdogcommon.net.GetApiMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeRequest extends GetApiMethod {
    private long serverTimeMs;

    @Override
    protected String getURL() {
        return URL_BASE + "/client/time/";
    }

    @Override
    protected boolean parse(JSONObject result) throws JSONException {
        serverTimeMs = result.getLong("time_ms");
        return true;
    }

    public long getServerTimeMs() {
        return serverTimeMs;
    }
}
