/*
 * POST request that marks an alert as handled. The body holds user id, session id, handle type,
 * the current time in milliseconds and the dismiss-similar flag. The URL combines the OSP name
 * with the encoded alert id. The reply is logged and always accepted.
 */
package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SendHandledAlert extends JsonPostApiMethod {

    String mAlertId;
    String mOspName;

    public SendHandledAlert(String alertId, String handleType, String ospName, final boolean dismissSimilarAlerts) {
        super(QuataZaCommon.getInstance().getConfig().getApiBaseUrl());

        mAlertId = alertId;

        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("handle_type", handleType);
        // The handle time is taken when the request object is built, not when it is sent.
        addLongParam("handle_date_milli", System.currentTimeMillis());
        addParam("dismiss_similar_alerts", dismissSimilarAlerts);

        mOspName = ospName;
    }

    @Override
    protected String getURL() {
        try {
            // The OSP name is inserted as given, without encoding or lowercasing, while only the
            // alert id is encoded.
            return URL_BASE + "/daa/monitors/" + mOspName +"/alerts/" + URLEncoder.encode(mAlertId, "utf-8");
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
