/*
 * Tells the backend the device's current push registration id for the session user, along with the
 * session id and user id. The reply is accepted without being read.
 */
package com.quataza.websecurity.logdogcommon.gcm.request;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.gcm.GcmManager;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONObject;

public class UpdatePushIdRequest extends JsonPostApiMethod {

    public UpdatePushIdRequest() {
        addStringParam("msg_type", "update_push_id");
        String registrationId = GcmManager.getInstance().getRegistrationId();
        // A missing registration id is sent as an empty string rather than omitting the parameter.
        addStringParam("user_reg_id", registrationId == null ? "" : registrationId);
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("user_id", UserSession.getInstance().getUserId());
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/update_push_id";
    }

    @Override
    protected boolean parse(JSONObject response) {
        return true;
    }
}
