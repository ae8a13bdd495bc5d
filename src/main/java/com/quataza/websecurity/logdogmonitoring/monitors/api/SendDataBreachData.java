/*
 * Posts breach data for one account. The constructor gzips and Base64-encodes the data string,
 * then wraps it with the account id and a fixed daa_type under "data_breaches", next to the user
 * and session ids and contextual time data. getURL adds the user id as a query parameter, and
 * parse accepts any response.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.api;

import android.net.Uri;
import android.util.Base64;

import com.quataza.websecurity.logdogcommon.data.devicedata.DeviceDataBuilder;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a data breach object and send it to the server.
 */
public class SendDataBreachData extends JsonPostApiMethod {

    private static String compress(String str) throws IOException {
        // The stream's size is only a starting capacity. Closing gzip before toByteArray is
        // required so the gzip trailer is written into the output.
        ByteArrayOutputStream obj = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(obj);
        gzip.write(str.getBytes());
        gzip.close();
        String outStr = Base64.encodeToString(obj.toByteArray(), Base64.DEFAULT);
        obj.close();
        return (outStr);
    }

    private String mAccountID;

    public SendDataBreachData(final String data, final String accountID) {
        super();

        //6 retries
        setMaxRetries(6);

        mAccountID = accountID;
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());


        String dataCompressed = "";
        try {
            // If compression throws, dataCompressed keeps its empty default, so the report is
            // still sent with an empty hibp_daa.
            dataCompressed = compress(data);
        } catch (IOException e) {
            LogHelper.logException(e);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hibp_daa", dataCompressed);
            jsonObject.put("account_id", mAccountID);
            jsonObject.put("daa_type","user_breaches_data");
            // Both object params are added only after every put succeeds. A JSONException drops
            // data_breaches and contextual_data together.
            addObjectParam("data_breaches", jsonObject);
            addObjectParam("contextual_data", DeviceDataBuilder.buildTimeData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getURL() {
        final String user_id = UserSession.getInstance().getUserId();
        String url = URL_BASE + "/daa/monitors/data_breaches/breached_account_report";

        // The Uri builder encodes the user id for the query, so unusual characters in it do not
        // break the URL.
        Uri builtUri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("user_id", user_id)
                .build();
        return builtUri.toString();
    }

    @Override
    protected boolean parse(JSONObject jsonObject) {
        return true;
    }

}
