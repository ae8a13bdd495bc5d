/*
 * Registers this install with the server and, on a complete reply, writes the returned user id,
 * sid and secret key into the user session. The outcome is reported through isSetupFailed, not
 * through parse's return value, which is false in every case.
 */
package com.quataza.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.quataza.App;
import com.quataza.websecurity.logdogcommon.data.devicedata.DeviceDataBuilder;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs setup call and stores the returned user id, sid and secret key.
 */
public class SetupRequest extends JsonPostApiMethod {

    private boolean setupFailed = false;

    public SetupRequest(Context context) {
        super(context);
        addStringParam("msg_type", "setup");
        String gcmClientId = ((App) context.getApplicationContext()).getGcmClient().getRegistrationId();
        // A missing push registration id is sent as an empty string instead of being left out.
        if (gcmClientId == null) {
            gcmClientId = "";
        }
        addStringParam("user_reg_id", gcmClientId);
        addObjectParam("client", DeviceDataBuilder.buildVersionData());
        addStringParam("timezone_id", TimeConverter.getTimezoneId());
    }

    @Override
    protected boolean parse(JSONObject response) {
        try {
            String userId = JsonUtils.getStringOrNull(response, "user_id");
            String sid = JsonUtils.getStringOrNull(response, "sid");
            String secretKey = JsonUtils.getStringOrNull(response, "secret_key");
            // If any of the three is missing or empty, setup counts as failed and the session is
            // left untouched, so a half-filled session is never stored.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sid) || TextUtils.isEmpty(secretKey)) {
                setupFailed = true;
            } else {
                // Important! Set the user data only after we have all the values we need.
                UserSession.getInstance().setUserId(userId);
                UserSession.getInstance().setSid(sid);
                UserSession.getInstance().setSecretKey(secretKey);
                setupFailed = false;
            }
        } catch (JSONException e) {
            // Malformed JSON also counts as failure.
            setupFailed = true;
        }
        // Always report failure from parse.
        return false;
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/setup";
    }

    /**
     * Starts false, so it only means success after parse has run.
     */
    public boolean isSetupFailed() {
        return setupFailed;
    }
}
