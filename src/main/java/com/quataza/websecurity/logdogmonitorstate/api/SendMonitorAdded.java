package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.util.Map;

import org.json.JSONObject;

/**
 * POST Method for sending key value pairs describing the account that is monitored on behalf of the user.
 */
public class SendMonitorAdded extends JsonPostApiMethod {

    private JSONObject mResult;

    /**
     * Fixed fields go in before and after the caller's params; a params map must be non-null.
     */
    public SendMonitorAdded(String service, String monitorId, Map<String, String> params) {

        // Add the service
        addStringParam("service", service);

        // Add the id
        addStringParam("monitor_id", monitorId);

        // Add params passed into constructor
        for (Map.Entry<String, String> entry : params.entrySet())
            addStringParam(entry.getKey(), entry.getValue());

        // Add the user_id
        addStringParam("user_id", UserSession.getInstance().getUserId());

        // Add the sid
        addStringParam("sid", UserSession.getInstance().getSid());

    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/monitors/v2/add";
    }


    @Override
    protected boolean parse(JSONObject result) {

        // Raw response kept for the caller to read.
        mResult = result;

        return true;
    }

    public JSONObject getResult() {
        return mResult;
    }

}
