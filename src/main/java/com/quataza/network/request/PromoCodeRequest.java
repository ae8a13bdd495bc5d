/*
 * Posts a promo-code activation for the current session to the v2 endpoint and keeps the raw
 * response for the caller. parse stores any body and returns true, so getResponse stays null until
 * a response has been parsed. Max retries is set to 6.
 */
package com.quataza.network.request;

import android.content.Context;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONObject;

public class PromoCodeRequest  extends JsonPostApiMethod {
    private JSONObject response;
    public PromoCodeRequest(Context context, String promoCode) {
        super(context);
        setMaxRetries(6);
        response = null;
        addStringParam("msg_type", "activate_promo");
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("promo_code", promoCode);
    }

    @Override
    protected boolean parse(JSONObject response) {
        this.response = response;
        return true;
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/promo_code_service/activate_promo" + "/v2";
    }

    public JSONObject getResponse() {
        return response;
    }
}
