package com.quataza.websecurity.logdogcommon.scan;

import android.util.Pair;

import com.google.gson.Gson;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the server whether the user may start a detective scan.
 */
public class ScanManager {

    private static ScanManager instance = null;

    public static ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    public void checkEligibility(CallbackTask.Callback<ScanEligibility> callback) {
        new CallbackTask<ScanEligibility>(callback) {
            @Override
            protected Pair<ScanEligibility, Exception> doInBackground(Void... params) {
                EligibilityRequest request = new EligibilityRequest();
                request.call();
                if (request.getResultCode() != 200 || request.eligibility == null) {
                    return new Pair<ScanEligibility, Exception>(null, new Exception("error code : " + request.getResultCode()));
                }
                return new Pair<ScanEligibility, Exception>(request.eligibility, null);
            }
        }.execute();
    }

    private static class EligibilityRequest extends GetApiMethod {
        private ScanEligibility eligibility;

        @Override
        protected String getURL() {
            try {
                String sid = UserSession.getInstance().getSid();
                return URL_BASE + "/client/scan_eligibility?user_id=" + URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8")
                        + "&sid=" + URLEncoder.encode(sid == null ? "" : sid, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogHelper.logException(e);
                return null;
            }
        }

        @Override
        protected boolean parse(JSONObject json) {
            eligibility = new Gson().fromJson(json.toString(), ScanEligibility.class);
            return true;
        }
    }
}
