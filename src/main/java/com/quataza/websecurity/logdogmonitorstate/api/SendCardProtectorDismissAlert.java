/*
 * POST request that reports a card protector alert as dismissed. The encoded alert id forms the
 * URL path, while user id, session id and monitor id go in the JSON body. The base URL comes from
 * the shared config. The reply is only logged, so any parsed response counts as success.
 */
package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SendCardProtectorDismissAlert extends JsonPostApiMethod {

    /**
     * Kept for getURL, since the alert id is part of the path rather than the body.
     */
    String mAlertId;

    public SendCardProtectorDismissAlert(String alertId, String monitorId) {
        super(QuataZaCommon.getInstance().getConfig().getApiBaseUrl());
        mAlertId = alertId;

        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("monitor_id", monitorId);
    }

    @Override
    protected String getURL() {
        try {
            return URL_BASE + "/client/monitors/card_protector/alerts/" + URLEncoder.encode(mAlertId, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogHelper.logException(e);
        }

        return null;
    }

    @Override
    protected boolean parse(JSONObject result) {
        LogHelper.log("response: " + result.toString());
        return true;
    }
}
