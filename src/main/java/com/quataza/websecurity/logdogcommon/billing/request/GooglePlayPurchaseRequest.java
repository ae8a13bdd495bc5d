/*
 * Posts store purchase receipts for the current session user to the purchase endpoint and keeps
 * the raw JSON reply. The user id and sid are read from UserSession when the request is
 * constructed, not when it is sent. parse stores every reply and always reports success, so
 * getResponse returns whatever the server sent back.
 */
package com.quataza.websecurity.logdogcommon.billing.request;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlayPurchaseRequest extends JsonPostApiMethod {

    private JSONObject response;

    public GooglePlayPurchaseRequest(JSONArray purchaseData) {
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addArrayParam("iab_data", purchaseData);
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/v2/google_play_purchase";
    }

    @Override
    protected boolean parse(JSONObject response) {
        this.response = response;
        return true;
    }

    public JSONObject getResponse() {
        return response;
    }
}
