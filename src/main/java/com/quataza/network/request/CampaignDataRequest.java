/*
 * Posts the session's user id and sid, a fixed android device type and the caller's campaign JSON
 * to the campaign data endpoint; parse returns true for any body and reads nothing from it.
 */
package com.quataza.network.request;

import android.content.Context;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONObject;

public class CampaignDataRequest extends JsonPostApiMethod {
    public CampaignDataRequest(Context context, JSONObject campaignData) {
        super(context);
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("device_type", "android");
        addObjectParam("campaign_data", campaignData);
    }

    @Override
    protected boolean parse(JSONObject response) {
        return true;
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/client/is/campaign_data";
    }
}
