/*
 * Fetches UI configuration with a GET request. The query carries the session, the stored hash
 * revision, the build's version code, the saved locale and a changed-locale flag. parse keeps the
 * raw response for getResponse, which returns null until then.
 */
package com.quataza.network.request;

import android.content.Context;

import com.quataza.App;
import com.quataza.AppPrefs;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.net.GetApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UiConfigRequest extends GetApiMethod {
    private JSONObject response = null;

    public UiConfigRequest(Context context) {
        super(context);
    }

    @Override
    protected boolean parse(JSONObject response) {
        this.response = response;
        return true;
    }

    @Override
    protected String getURL() {
        try {
            String locale = App.getLocaleManager().getSavedLocale();
            int localeChanged = App.getLocaleManager().isLocaleChanged() ? 1 : 0;
            final String encodedUserId = URLEncoder.encode(UserSession.getInstance().getUserId(), "utf-8");
            // A null sid is sent as an empty value; the user id and sid are URL-encoded, while the
            // hash revision and locale are appended as stored.
            final String sid = UserSession.getInstance().getSid() == null ? "" : UserSession.getInstance().getSid();
            final String hashRevision = AppPrefs.getInstance().getPrefString("ui_config_hash_revision");
            final String encodedSid = URLEncoder.encode(sid, "utf-8");
            return URL_BASE + "/client/ui_config" + "?user_id=" + encodedUserId + "&sid=" + encodedSid +
                    "&hash_revision=" + hashRevision + "&version_code=" + versionCode + "&locale=" + locale+ "&locale_changed=" + localeChanged;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch is not expected to run; if it did,
            // the URL would be null.
            LogHelper.logException(e);
            return null;
        }
    }

    public int versionCode = QuataZaCommon.getInstance().getConfig().getVersionCode();

    public JSONObject getResponse() {
        return response;
    }
}
