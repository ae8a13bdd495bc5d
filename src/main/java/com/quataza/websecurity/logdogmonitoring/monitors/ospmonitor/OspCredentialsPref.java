/*
 * Lazily created singleton that stores one JSON credential string per account in MonitoringPrefs
 * under the key "cred_" plus the account id. setCredentials serializes the username and password
 * into {"username", "password"} using the credentials' getters. getCredentials parses that string
 * back and builds a new OspCredentials with the cipher from MonitoringManager, so setPassword
 * re-encrypts the password when a cipher is present. convertOldStyleCredentialsToJson rewrites a
 * stored "user;password" string into this JSON form. Clearing overwrites the entry with "" instead
 * of removing it.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OspCredentialsPref implements IOspCredentials {
    private static OspCredentialsPref instance = null;

    public static OspCredentialsPref getInstance() {
        if (instance == null) {
            instance = new OspCredentialsPref();
        }
        return instance;
    }

    private OspCredentialsPref() {
    }

    /**
     * Always returns a non-null object. A null string, unparseable JSON or missing keys leave the
     * username and password null.
     */
    private OspCredentials deserializeCredentials(String jsonString) {
        // deserialize credentials string to credentials object
        JSONObject json = null;
        if (jsonString != null) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                // The parse error is discarded, so json stays null and empty credentials are
                // built.
                e.toString();
            }
        }
        String username = null;
        String password = null;
        if (json != null) {
            try {
                username = JsonUtils.getStringOrNull(json, "username");
            } catch (JSONException e) {
            }
            try {
                password = JsonUtils.getStringOrNull(json, "password");
            } catch (JSONException e) {
            }
        }
        // The cipher may be null, in which case the password is kept in plain form.
        OspCredentials credentials = new OspCredentials(MonitoringManager.getInstance().getCredentialsCrypto());
        credentials.setUserName(username);
        credentials.setPassword(password);
        return credentials;
    }

    private String serializeCredentials(OspCredentials credentials) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", credentials.getUsername());
            json.put("password", credentials.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    //converts old style username/password of form "<username>;<password>"
    //to json object and saves the string to shared preferences.
    public void convertOldStyleCredentialsToJson(String accountID) {
        // Only a non-empty entry that fails to parse as JSON is treated as old style. With
        // split(";", 2) the password may itself contain ';': "alice;p;w" gives alice and p;w.
        JSONObject cobj = null;
        OspCredentials ospCred;
        String creds = MonitoringPrefs.getInstance().getPrefString("cred_" + accountID);
        if (!TextUtils.isEmpty(creds)) {

            try {
                cobj = new JSONObject(creds);
            } catch (JSONException e) {
            }

            if (cobj == null) {
                String[] oldStyleCreds = creds.split(";", 2);
                ospCred = new OspCredentials(MonitoringManager.getInstance().getCredentialsCrypto());
                ospCred.setUserName(oldStyleCreds[0]);
                ospCred.setPassword(oldStyleCreds[1]);
                setCredentials(accountID, ospCred);
            }
        }
    }

    @Override
    public OspCredentials getCredentials(String ospAccountId) {
        String jsonString = MonitoringPrefs.getInstance().getPrefString("cred_" + ospAccountId);
        // An entry cleared to "" fails JSON parsing, so this yields credentials with null fields.
        return deserializeCredentials(jsonString);
    }

    @Override
    public void setCredentials(String ospAccountId, OspCredentials credentials) {
        // Null credentials are ignored, and any existing entry is left unchanged.
        if (credentials != null) {
            String jsonString = serializeCredentials(credentials);
            MonitoringPrefs.getInstance().setPrefString("cred_" + ospAccountId, jsonString);
        }
    }

    @Override
    public void clearCredentials(String ospAccountId) {
        // Writes only when something is stored, replacing it with "" rather than deleting the key.
        if (!TextUtils.isEmpty(MonitoringPrefs.getInstance().getPrefString("cred_" + ospAccountId))) {
            MonitoringPrefs.getInstance().setPrefString("cred_" + ospAccountId, "");
        }
    }

    /**
     * The store itself has no JSON form, so both conversions return null.
     */
    @Override
    public JSONObject toJsonObject() {
        return null;
    }

    @Override
    public JSONObject toJsonObjectWithoutDecryption() {
        return null;
    }

}
