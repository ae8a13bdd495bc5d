package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONObject;

/**
 * POST method for removing a service on behalf of the user.
 */
public class RemoveService extends JsonPostApiMethod {

    /**
     * Session values are read at construction, so they reflect the session at that moment, not at
     * send time.
     */
    public RemoveService(String service, String monitorId) {

        // Add "user_id"
        this.addStringParam("user_id", UserSession.getInstance().getUserId());

        // Add "sid"
        this.addStringParam("sid", UserSession.getInstance().getSid());

        // Add "service"
        this.addStringParam("service", service.toLowerCase());

        // Add "monitor_id"
        this.addStringParam("monitor_id", monitorId);
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/monitors/v2/remove";
    }

    @Override
    protected boolean parse(JSONObject result) {
        // Any response counts as success.
        return true;
    }
}
