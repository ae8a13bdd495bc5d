/*
 * Builds the GET request URL for the notifications of the current session user and keeps the
 * parsed JSON reply unchanged for the caller. The user id and session id come from UserSession and
 * are URL-encoded as query parameters. A notification id given to the constructor is added as an
 * extra path segment.
 */
package com.quataza.websecurity.logdogmonitorstate.companionmanager.api;

import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetProfileInsightsNotifications extends GetApiMethod {
    @Override
    protected String getURL() {
        String url = null;
        try {
            String userId = URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8");
            // A null session id becomes an empty string, so encoding gets a value and the query
            // still carries sid=.
            String sid = UserSession.getInstance().getSid() != null ? UserSession.getInstance().getSid() : "";
            sid = URLEncoder.encode(sid, "utf-8");
            String notificationId = "";
            // A null or empty id adds no segment. For example, "42" gives
            // /client/notifications/42?user_id=...&sid=..., while null gives
            // /client/notifications?user_id=....
            if(!TextUtils.isEmpty(mNotificationId)){
                notificationId = "/"+mNotificationId;
            }
            url = URL_BASE+"/client/notifications"+notificationId+"?user_id="+userId+"&sid="+sid;
        } catch (UnsupportedEncodingException ex) {
            LogHelper.logException(ex);
        }
        return url;
    }

    @Override
    protected boolean parse(JSONObject json) {
        mResult = json;
        return true;
    }

    public JSONObject getResult(){
        return mResult;
    }

    private String mNotificationId;
    private JSONObject mResult;
    public GetProfileInsightsNotifications(String notificationId){
        super();
        mResult = null;
        mNotificationId = notificationId;
    }
}
