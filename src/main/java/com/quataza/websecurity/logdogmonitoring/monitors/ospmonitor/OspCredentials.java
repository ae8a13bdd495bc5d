/*
 * Holds a username and a password. The password is encrypted with a KeystoreCipher when one is
 * set, and kept in plain form otherwise. With a cipher, setPassword stores only mEncryptedPassword
 * and empties mPassword. Without one, it stores mPassword and nulls the encrypted copy.
 * getPassword reverses this and falls back to mPassword when no encrypted copy exists. Credentials
 * built without a cipher can be converted later through setCredentialsCrypto followed by
 * migrateToEncryptedPasswordIfNeeded. toJsonObject includes the decrypted password, while
 * toJsonObjectWithoutDecryption gives only the username.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.KeystoreCipher;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class OspCredentials implements ICredentials {
    @Expose
    protected String mUsername = "";

    @Expose
    protected String mPassword = "";

    /**
     * Null means there is no encrypted copy, and getPassword then returns mPassword.
     */
    @Expose
    protected String mEncryptedPassword;

    private KeystoreCipher mCredentialsCrypto;

    /**
     * Leaves the cipher null; set it later with setCredentialsCrypto before any encryption can
     * happen.
     */
    public OspCredentials() {
    }

    public OspCredentials(KeystoreCipher credentialsCrypto) {
        mCredentialsCrypto = credentialsCrypto;
    }

    public String getUsername() {
        return mUsername;
    }

    @SuppressLint("NewApi")
    public String getPassword() {
        String password = "";
        try {
            // Both a cipher and an encrypted value are required to decrypt. If the cipher is set
            // but nothing was encrypted yet, the plain field is returned.
            if (mCredentialsCrypto != null && mEncryptedPassword != null) {
                password = mCredentialsCrypto.decryptString(mEncryptedPassword);
            } else {
                password = mPassword;
            }
        } catch (KeystoreCipher.CipherException e) {
            StringWriter error = new StringWriter();
            e.printStackTrace(new PrintWriter(error));
            LogbackLogger.getRootLogger().info("getPassword: crypto error " + error.toString());
        }
        return password;
    }

    public void setUserName(String username) {
        mUsername = username;
    }

    @SuppressLint("NewApi")
    public void setPassword(String password) {
        // With a cipher, only the encrypted form is kept. If encryption fails, mEncryptedPassword
        // is null and mPassword is "", so getPassword later returns "".
        if (mCredentialsCrypto != null) {
            try {
                mEncryptedPassword = mCredentialsCrypto.encryptString(password);
            } catch (KeystoreCipher.CipherException e) {
                StringWriter error = new StringWriter();
                e.printStackTrace(new PrintWriter(error));
                LogbackLogger.getRootLogger().info("setPassword: crypto error " + error.toString());
                mEncryptedPassword = null;
            }
            mPassword = "";
        } else {
            mEncryptedPassword = null;
            mPassword = password;
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        String username = mUsername;
        // Goes through getPassword, so the JSON holds the decrypted value, or "" if decryption
        // fails.
        String password = getPassword();
        try {
            json.put("user_name", username);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JSONObject toJsonObjectWithoutDecryption() {
        JSONObject json = new JSONObject();
        String username = mUsername;
        try {
            json.put("user_name", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setCredentialsCrypto(KeystoreCipher credentialsCrypto) {
        mCredentialsCrypto = credentialsCrypto;
    }

    /**
     * If crypto has just been initialized migrate the passwords.
     * Never write encryptedPassword if crypto is unavailable.
     */
    public void migrateToEncryptedPasswordIfNeeded() {
        if (mCredentialsCrypto != null) {
            if (mEncryptedPassword == null && !TextUtils.isEmpty(mPassword)) {
                setPassword(mPassword);
            }
        }
    }
}
