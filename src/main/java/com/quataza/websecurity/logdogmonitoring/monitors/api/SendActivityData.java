/*
 * Builds and posts one monitor's activity report. The constructor adds the message type, user,
 * session and hash fields. It can gzip and Base64 the params text, then stores it under
 * messageType with the account id, in an object keyed by the monitor name, along with contextual
 * time data. It also saves a path specific to the monitor. getURL joins that path to URL_BASE and
 * the URL-encoded sid, call() sends after a random delay, and parse accepts any response.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.api;

import android.text.TextUtils;
import android.util.Base64;

import com.quataza.websecurity.logdogcommon.data.devicedata.DeviceDataBuilder;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendActivityData extends JsonPostApiMethod {

    private String sendActivityDataUrl;

    public static String compress(String str) throws IOException {
        // The stream's initial size is only a capacity hint, and the buffer grows as gzip writes
        // to it.
        ByteArrayOutputStream obj = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(obj);
        // The GZIP stream has to be closed before toByteArray is read, because closing writes the
        // gzip trailer. Without it the Base64 text would hold an incomplete archive.
        gzip.write(str.getBytes());
        gzip.close();
        // DEFAULT encoding wraps the output with line breaks, so long payloads arrive as
        // multi-line text.
        String outStr = Base64.encodeToString(obj.toByteArray(), Base64.DEFAULT);
        obj.close();
        return (outStr);
    }


    public SendActivityData(String monitorName,String messageType, String accountId, String params, String hashedValue) {
        // The short form always compresses params and attaches no tracker activities.
        this(monitorName,messageType,accountId,params,hashedValue,true,null);
    }

    public SendActivityData(String monitorName,String messageType, String accountId, String params, String hashedValue,
                            boolean compress, JSONArray trackerActivities) {
        super();
        setMaxRetries(6);

        addStringParam("msg_type","activity_data");
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());

        // Both null and empty hashes are sent as "-1", so the hashed_value field is never blank.
        if (TextUtils.isEmpty(hashedValue))
            addStringParam("hashed_value", "-1");
        else
            addStringParam("hashed_value", hashedValue);

        JSONObject jsonObject = new JSONObject();
        String compressedParams = params;
        if (compress) {
            try {
                compressedParams = compress(params);
            } catch (IOException ex) {
                LogHelper.logException(ex);
                // If compression fails, an empty string is sent rather than the uncompressed
                // params.
                compressedParams = "";
            }
        }

        try {
            JSONObject contextualData = DeviceDataBuilder.buildTimeData();
            // Tracker activities are added only when both the time data and the array exist.
            if (contextualData != null && trackerActivities != null) {
                contextualData.put("ld_activities_tracker", trackerActivities);
            }

            addObjectParam("contextual_data", contextualData);

            jsonObject.put(messageType, compressedParams);
            jsonObject.put("account_id", accountId);

        } catch (JSONException e) {
            LogHelper.logException(e);
        }
        // This runs outside the try block. If a put above throws, the monitor object is still
        // sent, possibly without the payload or the account id.
        addObjectParam(monitorName, jsonObject);

        // The monitor name is lowercased into the path. For example, "ABC" gives
        // "/daa/monitors/abc/session_activities".
        sendActivityDataUrl = "/daa/monitors/"+ monitorName.toLowerCase() + "/session_activities";

    }

    @Override
    public String call() {
        //add random delay here
        int randomDelay = (new Random().nextInt(5) + 5) * 1000;
        // nextInt(5) returns 0 to 4, so the delay passed is 5000 to 9000. For example, 2 gives
        // (2+5)*1000 = 7000.
        return call(randomDelay);
    }

    @Override
    protected String getURL() {
        String ret;
        try {
            // A missing sid is sent as an empty value, so the query becomes "?sid=".
            final String sid = URLEncoder.encode(UserSession.getInstance().getSid() != null ? UserSession.getInstance().getSid() : "", "utf-8");
            ret = URL_BASE + sendActivityDataUrl + "?sid=" + sid;
        } catch (UnsupportedEncodingException e) {
            LogHelper.logException(e);
            ret = null;
        }
        return ret;

    }

    @Override
    protected boolean parse(JSONObject jsonObject) {
        return true;
    }

}
