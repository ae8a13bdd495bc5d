/*
 * JSON POST that asks the server for a fresh session id, proving the client holds the session's
 * secret key with a time-based code. The caller passes server time so the code is computed against
 * the server's clock rather than the device's; after call(), parse stores the returned id for
 * getNewSid.
 */
package com.quataza.websecurity.logdogcommon.session.api;

import android.content.Context;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.totp.TotpGenerator;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewSessionRequest extends JsonPostApiMethod {
    private String newSid;

    public RenewSessionRequest(long serverTimeMs, Context context) {
        super(context);
        UserSession userSession = UserSession.getInstance();

        addStringParam("user_id", userSession.getUserId());
        addStringParam("sid", userSession.getSid());
        // The code is derived from the stored secret key and the supplied server time, so a stale
        // time value yields a code the server would not match.
        addStringParam("token", TotpGenerator.generateCode(userSession.getSecretKey(), serverTimeMs));
        addIntParam("scheme", 1);
        addLongParam("time_ms", serverTimeMs);
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/renew_session/";
    }

    @Override
    protected boolean parse(JSONObject result) throws JSONException {
        // getString throws when "new_sid" is absent, so a true result always comes with an id.
        newSid = result.getString("new_sid");
        return true;
    }

    public String getNewSid() {
        return newSid;
    }
}
