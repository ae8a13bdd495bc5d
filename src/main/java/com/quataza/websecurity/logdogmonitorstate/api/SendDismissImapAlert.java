/*
 * POST request that dismisses an alert addressed by OSP name, alert type and alert id, each
 * URL-encoded as its own path segment. The body carries user id, session id, the monitor id under
 * the key account_id, and a flag asking the server to dismiss similar alerts as well. The reply is
 * logged and always accepted.
 */
package com.quataza.websecurity.logdogmonitorstate.api;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SendDismissImapAlert extends JsonPostApiMethod {

    private String mOsp;
    private String mAlertType;
    private String mAlertId;

    public SendDismissImapAlert(String ospname, String monitorId, String ospAlertType, String alertId, final boolean dismissSimilarAlerts) {
        super(QuataZaCommon.getInstance().getConfig().getApiBaseUrl());

        mOsp = ospname;
        mAlertType = ospAlertType;
        mAlertId = alertId;

        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("account_id", monitorId);
        addParam("dismiss_similar_alerts", dismissSimilarAlerts);
    }

    @Override
    protected String getURL() {
        try {
            // For example, OSP "mail", type "login" and id "a/b" give
            // /daa/alerts/mail/login/a%2Fb, because encoding keeps a slash inside its own segment.
            return URL_BASE + "/daa/alerts/" + URLEncoder.encode(mOsp, "utf-8") + "/" + URLEncoder.encode(mAlertType, "utf-8") + "/" + URLEncoder.encode(mAlertId, "utf-8");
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
