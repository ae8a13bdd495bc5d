/*
 * Stores OSP usernames and passwords in preferences under the key "cred_" plus the account ID, as
 * a JSON object with username and password fields. getInstance creates one shared instance on
 * first use. setCredentials serializes and writes the value, getCredentials reads and deserializes
 * it, clearCredentials writes an empty string, and convertOldStyleCredentialsToJson rewrites a
 * semicolon-separated older value in the JSON form.
 */
package com.quataza.monitor.monitors.ospmonitor;

import android.text.TextUtils;

import com.quataza.utils.JsonHelper;
import com.quataza.Prefs;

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

	private String serializeCredentials(OspCredentials cc) {
		JSONObject json = new JSONObject();
		try {
			json.put("username", cc.getUsername());
			json.put("password", cc.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private OspCredentials deserializeCredentials(String serializedCredentials) {
		JSONObject cobj = null;
		String username = null;
		String password = null;
		// A null stored string leaves both fields null, and so does an unparsable one, such as the
		// empty string written by clearCredentials. Either way the method still returns a new
		// OspCredentials.
		if (serializedCredentials != null) {
			try {
				cobj = new JSONObject(serializedCredentials);
			} catch (JSONException e) {
				e.toString();
			}
		}

		if (cobj != null) {
			try {
				username = JsonHelper.getString(cobj, "username");
			} catch (JSONException e) {
			}
			try {
				password = JsonHelper.getString(cobj, "password");
			} catch (JSONException e) {
			}
		}

		return new OspCredentials(username, password);
	}
	

	//converts old style username/password of form "<username>;<password>"
	//to json object and saves the string to shared preferences.
	public void convertOldStyleCredentialsToJson(String accountID) {
		JSONObject cobj = null;
		OspCredentials ospCred;
		String creds = Prefs.getString("cred_" + accountID);
		if (!TextUtils.isEmpty(creds)) {

			try {
				// This parse is only a test: a value that is already JSON is left as it is, and
				// only a parse failure leads to conversion.
				cobj = new JSONObject(creds);
			} catch (JSONException e) {
			}

			if (cobj == null) {
				// The limit of 2 splits at the first semicolon only, so "a;b;c" gives username "a"
				// and password "b;c".
				String[] oldStyleCreds = creds.split(";", 2);
				ospCred = new OspCredentials(oldStyleCreds[0], oldStyleCreds[1]);
				setCredentials(accountID, ospCred);
			}
		}
	}


	@Override
	public OspCredentials getCredentials(String accountID) {
		String sCreds = Prefs.getString("cred_" + accountID);
		OspCredentials oc = deserializeCredentials(sCreds);
		return oc;
	}

	@Override
	public void setCredentials(String accountID, OspCredentials cc) {
		// Null credentials are ignored, and any stored value stays unchanged.
		if (cc != null) {
			Prefs.putString("cred_" + accountID, serializeCredentials(cc));
		}
	}

	@Override
	public void clearCredentials(String accountID) {
		if (!TextUtils.isEmpty(Prefs.getString("cred_" + accountID))) {
			Prefs.putString("cred_" + accountID, "");
		}
	}

}
