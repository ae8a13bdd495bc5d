/*
 * POST request that reports a locale string for the session's user id and sid. parse accepts any
 * reply, so callers must read getResultCode to learn whether the server took it.
 */
package com.quataza.websecurity.logdogcommon.request.locale;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONObject;

public class LocaleRequest extends JsonPostApiMethod {

    public LocaleRequest(String locale) {
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("locale", locale);
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/user_locale";
    }

    @Override
    protected boolean parse(JSONObject json) {

        return true;
    }

    @Override
    public int getResultCode() {
        return super.getResultCode();
    }

}
