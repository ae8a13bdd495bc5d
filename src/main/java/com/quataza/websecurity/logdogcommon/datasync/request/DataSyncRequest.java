/*
 * Builds the GET URL for the data-sync call from the stored user id and session id. It keeps the
 * JSON body so the caller can read it after call().
 */
package com.quataza.websecurity.logdogcommon.datasync.request;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Holds the data required in order to call the data sync request.
 */
public class DataSyncRequest extends GetApiMethod {

    private JSONObject response = null;

    @Override
    protected String getURL() {
        String url = null;
        try {
            // Both values are URL-encoded, e.g. a user id "a b" becomes "a+b", and a missing sid
            // is sent as an empty parameter. DataSyncManager builds this request only when a user
            // id is present.
            String user_id = URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8");
            String sid = URLEncoder.encode(UserSession.getInstance().getSid() == null ? "" : UserSession.getInstance().getSid(), "utf-8");
            url = URL_BASE + "/client/data_sync?user_id=" + user_id + "&sid=" + sid;
        } catch (UnsupportedEncodingException ex) {
            LogHelper.logException(ex);
        }

        return url;
    }

    @Override
    protected boolean parse(JSONObject json) {
        // The whole body is kept as is and parsing always reports success. DataSyncManager judges
        // the outcome by the result code instead.
        response = json;
        return true;
    }

    public JSONObject getResponse() {
        return response;
    }
}
