/*
 * Adds a team name to the inherited username and password, and builds two JSON forms of these
 * credentials: one that includes the decrypted password and one that leaves the password out.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import com.google.gson.annotations.Expose;
import com.quataza.websecurity.logdogmonitoring.KeystoreCipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores OSP monitor credentials.
 */
public class SlackCredentials extends OspCredentials {
    /**
     * Starts as "", so toJsonObject writes a "team_name" key unless the setter has stored null.
     */
    @Expose
    private String mTeamName = "";

    public SlackCredentials() {
        super();
    }

    public SlackCredentials(KeystoreCipher keystoreCipher) {
        super(keystoreCipher);
    }

    public String getTeamName() {
        return mTeamName;
    }

    public void setTeamName(String teamName) {
        mTeamName = teamName;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        // getPassword comes from the parent class. A JSONException is only printed, and the object
        // built so far is still returned.
        String decryptedPassword = getPassword();
        try {
            jsonObject.put("user_name", mUsername);
            jsonObject.put("password", decryptedPassword);
            jsonObject.put("team_name", mTeamName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Only the username and team name are written; the password is left out entirely.
     */
    @Override
    public JSONObject toJsonObjectWithoutDecryption() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_name", mUsername);
            jsonObject.put("team_name", mTeamName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
