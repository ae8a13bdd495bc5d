/*
 * Builds the GET request that asks the server for a monitor's token and keeps the token read from
 * the JSON reply. The URL carries the session user id and sid plus the monitor's name and account
 * id; after call(), getToken returns what parse stored, or null if parse never ran.
 */
package com.quataza.websecurity.logdogcommon.auth.request;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends GetApiMethod {
    private MonitorKey monitor;

    private String token;

    public TokenRequest(MonitorKey monitor) {
        this.monitor = monitor;

        this.token = null;
    }

    @Override
    protected String getURL() {
        String url = null;
        try {
            String e_user_id = URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8");
            // A missing sid is replaced by an empty string before encoding, so the parameter is
            // sent empty.
            String e_sid = URLEncoder.encode((UserSession.getInstance().getSid() != null) ? UserSession.getInstance().getSid() : "", "utf-8");
            String e_tmp_token = URLEncoder.encode(monitor.getAccountId(), "utf-8");

            url = URL_BASE + "/client/request_token?" +
                    "user_id=" + e_user_id +
                    "&sid=" + e_sid +
                    "&monitor_name=" + monitor.getMonitorName() +
                    "&monitor_id=" + e_tmp_token
            ;

        } catch (UnsupportedEncodingException e) {
            // When encoding fails, url keeps its initial null and that null is returned.
            LogHelper.logException(e);
        }

        return url;
    }

    @Override
    protected boolean parse(JSONObject json) throws JSONException {
        // Returns true whatever the reply holds, so a reply without a usable token shows up only
        // through getToken and the result code.
        token = JsonUtils.getStringOrNull(json, "token");

        return true;
    }

    public String getToken() {
        return token;
    }
}
