/*
 * Posts card-guard details for one account. The constructor copies the zip, the name on the card
 * and the country ISO from CardProtectorData into a "card_guard_data" object, next to the user and
 * session ids. getURL puts the account id in the path, and parse keeps the whole response for
 * getResult.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.api;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a card guard data object and send it to the server.
 */
public class SendCardGuardData extends JsonPostApiMethod {

    private JSONObject mResult;
    private String mAccountID;

    public SendCardGuardData(CardProtectorData data, final String accountID) {
        super();

        //6 retries
        setMaxRetries(6);
        // The result stays null until parse runs, so getResult returns null before a response has
        // been parsed.
        mResult = null;
        mAccountID = accountID;

        addStringParam("msg_type", "card_guard_data");
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("zip", data.getmZip());
            jsonObject.put("name", data.getmNameOnCard());
            jsonObject.put("country", data.getmCountryIso());
            // If any put throws, this add is skipped and the request goes out without
            // card_guard_data.
            addObjectParam("card_guard_data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getURL() {
        String ret;
        try {
            // Encoding keeps the account id a single path segment. For example, "a b" becomes
            // "a+b".
            final String accountEncoded = URLEncoder.encode(mAccountID, "utf-8");
            ret = URL_BASE + "/card_guard/card_guard_data/" + accountEncoded;
        } catch (UnsupportedEncodingException ex) {
            LogHelper.logException(ex);
            ret = null;
        }
        return ret;
    }

    @Override
    protected boolean parse(JSONObject jsonObject) {
        mResult = jsonObject;
        return true;
    }

    public JSONObject getResult() {
        return mResult;
    }
}
