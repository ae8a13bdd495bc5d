package com.quataza.websecurity.logdogmonitoring.logicmanager.monitoringconfig;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MonitoringConfigRequest extends GetApiMethod {

    private String hashRevision;
    private JSONObject result = null;

    public MonitoringConfigRequest(String hashRevision){
        this.hashRevision = hashRevision;
    }

    @Override
    protected String getURL() {

        String url = null;

        try {

            String userIdVal = URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8");
            String sidVal = URLEncoder.encode(UserSession.getInstance().getSid() == null ? "" : UserSession.getInstance().getSid(), "utf-8");

            url = URL_BASE + "/monitoring-configuration/android"
                    + "?user_id=" + userIdVal
                    + "&sid=" + sidVal
                    + "&hash_revision=" + hashRevision;

        } catch (UnsupportedEncodingException e) {
            LogHelper.logException(e);
        }

        return url;
    }

    @Override
    protected boolean parse(JSONObject result) {

        this.result = result;
        return true;
    }

    public JSONObject getResult(){
        return this.result;
    }
}
