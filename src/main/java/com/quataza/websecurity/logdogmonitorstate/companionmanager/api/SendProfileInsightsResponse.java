/*
 * Sends a user's answer to one notification as a JSON POST to /client/notifications/<id>. The
 * constructor fills the body with the session's user id and session id. Callers then add
 * is_frequent or label through the add methods before the request is made, and the parsed reply is
 * kept as it came.
 */
package com.quataza.websecurity.logdogmonitorstate.companionmanager.api;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONObject;

public class SendProfileInsightsResponse extends JsonPostApiMethod {

    @Override
    protected String getURL() {
        String url = null;
        url = URL_BASE+"/client/notifications/"+mNotificationId;
        return url;
    }

    @Override
    protected boolean parse(JSONObject json){
        mResult = json;
        return true;
    }

    public void addDeviceResponse(boolean isFrequent){
        addParam("is_frequent", isFrequent);
    }

    public void addLocationResponse(int informationLevel){
        // The integer level goes into the body under the key label.
        addParam("label", informationLevel);
    }

    public JSONObject getResult(){
        return mResult;
    }

    private String mNotificationId;
    private JSONObject mResult;

    public SendProfileInsightsResponse(String notificationId){
        super();
        mNotificationId = notificationId;
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
    }
}
