/*
 * JSON POST sending the current user id and session id to obtain upgraded credentials: a new
 * session id, an OTP counter and a secret key. The constructor reads UserSession once, so the
 * request carries the session values as they were at construction; the parsed values are read
 * through the getters after call().
 */
package com.quataza.websecurity.logdogcommon.session.api;

import android.content.Context;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeSessionRequest extends JsonPostApiMethod {
    private String newSid;
    private int counter;
    private String secretKey;

    public UpgradeSessionRequest(Context context) {
        super(context);
        UserSession userSession = UserSession.getInstance();

        addStringParam("user_id", userSession.getUserId());
        addStringParam("sid", userSession.getSid());
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/upgrade_session/";
    }

    @Override
    protected boolean parse(JSONObject result) throws JSONException {
        newSid = result.getString("new_sid");
        // All three keys are required; if any is missing, parse throws before returning true.
        counter = result.getInt("counter");
        secretKey = result.getString("secret_key");
        return true;
    }

    public String getNewSid() {
        return newSid;
    }

    public int getCounter() {
        return counter;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
