/*
 * Asks the server whether a hash of some collected data matches the one it already has. The
 * parameters name the osp, the data type and the account, and parse stores the server's is_equal
 * flag for isHashEqual.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.api;

import android.content.Context;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sends the hashed data for server to compare with existing hash
 */
public class ShouldSendDaaData extends JsonPostApiMethod {
    /**
     * The field defaults to false, so isHashEqual reports false until a response has been parsed.
     */
    private boolean mIsEqual;

    public ShouldSendDaaData(Context context, String osp, String daaName, String accountId, String hashedData) {
        super(context);
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("hashed_data", hashedData);
        addStringParam("daa_name", daaName);
        addStringParam("osp", osp);
        addStringParam("acc_id", accountId);
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/daa/should_send_data/";
    }

    @Override
    protected boolean parse(JSONObject jResult) throws JSONException {
        // getBoolean throws JSONException if is_equal is missing or is not a boolean. The
        // exception leaves parse, and mIsEqual keeps its earlier value.
        mIsEqual = jResult.getBoolean("is_equal");
        return true;
    }

    public boolean isHashEqual() {
        return mIsEqual;
    }
}
