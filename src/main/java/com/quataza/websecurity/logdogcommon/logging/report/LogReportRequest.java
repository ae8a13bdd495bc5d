/*
 * POST request that sends encoded log data to the log report endpoint along with the session user
 * id and sid. parse accepts any reply, so success is judged only by the result code, which
 * uploadLogs checks for 200.
 */
package com.quataza.websecurity.logdogcommon.logging.report;

import android.content.Context;

import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONObject;

public class LogReportRequest extends JsonPostApiMethod {

    public LogReportRequest(Context c, String logsData) {
        super(c);

        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addStringParam("logs_data", logsData);
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/log_report/client";
    }

    @Override
    protected boolean parse(JSONObject json) {
        return true;
    }

    @Override
    public int getResultCode() {
        return super.getResultCode();
    }
}
