/*
 * Stores values as text in a private SharedPreferences file, with keys and values both encrypted
 * by password-based DES, and reads them back decrypted. The typed setters and getters convert to
 * and from strings around setPrefStringEnc and getPrefStringEnc. A read that misses in the
 * prefixed file falls back to the shared "com.quataza" file and copies any value it finds into the
 * prefixed file. Lookup works because encryption is deterministic: password and salt are fixed on
 * a device, so the same key always yields the same stored name. Cipher failures are logged and
 * come back as null.
 */
package com.quataza.websecurity.logdogcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Class for encrypted shared prefences
 */
public abstract class EncryptedPrefs {

    /**
     * Prepended to each subclass's name, e.g. "quataza_user_data_pref" becomes
     * "com.quataza.websecurity.quataza_user_data_pref".
     */
    private final String PREF_NAME_PREFIX = "com.quataza.websecurity.";
    private SharedPreferences sPref;
    /**
     * The shared "com.quataza" file is only read here, as a fallback, and is never written.
     */
    private SharedPreferences oldSPref;

    private String mPrefName;
    private Context mContext;
    /**
     * This field is static, so the parameters set by the most recently built instance serve all
     * instances. Every instance takes its salt from the same device id.
     */
    private static PBEParameterSpec sPBEParamSpec;

    public EncryptedPrefs(String prefName) {
        Context context = QuataZaCommon.getInstance().getConfig().getContext();
        mContext = context;
        try {
            byte[] salt = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID).getBytes("utf-8");
            // If reading the device id or encoding it fails, the error is only logged and the
            // parameters keep their previous value.
            sPBEParamSpec = new PBEParameterSpec(salt, 20);
        } catch (Exception ex) {
            String logString = ex.toString();
            Log.d("Abstract pref", logString);
        }

        mPrefName =  PREF_NAME_PREFIX + prefName;
        // Subclasses choose the file only through prefName.
        sPref = mContext.getSharedPreferences(mPrefName, mContext.MODE_PRIVATE);
        oldSPref = mContext.getSharedPreferences("com.quataza", mContext.MODE_PRIVATE);
    }

    /**
     * Check if the plain key matches the encrypted key with the current encryption
     * @param encriptedKey the encrypted key
     * @param plainKey the plain key
     * @return the boolean positive or negative
     */
    public boolean isEncKey(String encriptedKey, String plainKey) {

        // Compares ciphertexts instead of decrypting. This works because equal plaintexts encrypt
        // to equal strings.
        String key = encrypt(plainKey);
        if (key.equals(encriptedKey)){
            return true;
        }

        return false;
    }

    public void setPrefString(String key, String value) {
        setPrefStringEnc(key, value);
    }

    public void setPrefLong(String key, long value) {
        // Longs, booleans and ints are stored as their decimal or "true"/"false" text, and the
        // matching getter parses them back.
        String stringValue = String.valueOf(value);
        setPrefString(key, stringValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        String stringValue = String.valueOf(value);
        setPrefString(key, stringValue);
    }

    public void setPrefInt(String key, int value) {
        String stringValue = String.valueOf(value);
        setPrefString(key, stringValue);
    }

    public String getPrefString(String key) {
        return getPrefStringEnc(key);
    }

    /**
     * A missing entry reads as false. Boolean.parseBoolean turns any text other than "true", in
     * any case, into false.
     */
    public boolean getPrefBoolean(String key) {
        boolean value = false;
        String result = getPrefStringEnc(key);
        if (!TextUtils.isEmpty(result)) {
            try {
                value = Boolean.parseBoolean(result);
            } catch (Exception ex) {
                String logString = ex.toString();
                Log.d("Abstract pref", logString);
            }
        }
        return value;
    }

    /**
     * Returns 0 both for a missing key and for text that is not a valid long, such as "12x". The
     * parse error is only logged.
     */
    public long getPrefLong(String key) {
        long value = 0;
        String result = getPrefStringEnc(key);
        if (!TextUtils.isEmpty(result)) {
            try {
                value = Long.parseLong(result);
            } catch (Exception ex) {
                String logString = ex.toString();
                Log.d("Abstract pref", logString);
            }
        }
        return value;
    }
    public int getPrefInt(String key) {
        int value = 0;
        String result = getPrefStringEnc(key);
        if (!TextUtils.isEmpty(result)) {
            try {
                value = Integer.parseInt(result);
            } catch (Exception ex) {
                String logString = ex.toString();
                Log.d("Abstract pref", logString);
            }
        }
        return value;
    }

    /**
     * Same as getPrefInt(String), but with the caller's fallback for a missing or unparsable
     * value, e.g. default 5 with no stored entry returns 5.
     */
    public int getPrefInt(String key, int defaultValue) {
        int value = defaultValue;
        String result = getPrefStringEnc(key);
        if (!TextUtils.isEmpty(result)) {
            try {
                value = Integer.parseInt(result);
            } catch (Exception ex) {
                String logString = ex.toString();
                Log.d("Abstract pref", logString);
            }
        }
        return value;
    }

    /**
     * Clear the prefs
     */
    public void clearPrefs(){
        // Only the prefixed file is cleared. Entries in the "com.quataza" file stay, so a later
        // read of the same key can still find one there and copy it back.
        if(sPref != null){
            sPref.edit().clear().commit();
        }
    }


    private void setPrefStringEnc(String key, String value) {
        String newKey = encrypt(key);
        // A null value encrypts the empty byte string, so it later reads back as "" rather than
        // null.
        String newValue = encrypt(value);

        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(newKey, newValue);
        // commit writes synchronously on the calling thread, so the value is in place once this
        // returns.
        ed.commit();
    }

    private String getPrefStringEnc(String key) {
        String newKey = encrypt(key);
        String returnValue = null;
        returnValue = sPref.getString(newKey, null);
        if (returnValue != null) {
            returnValue = decrypt(returnValue);
        } else {
            // A miss in the prefixed file makes getOldPrefStringEnc look in the old file.
            returnValue = getOldPrefStringEnc(key, newKey);
        }

        return returnValue;
    }

    private String getOldPrefStringEnc(String key, String newKey){
        String returnValue = null;

        // look in old prefs
        returnValue = oldSPref.getString(newKey, null);
        if(returnValue != null){
            // Saving under the plain key re-encrypts both key and value into the prefixed file, so
            // later reads find it there first. The old entry is left in place.
            returnValue = decrypt(returnValue);
            // save in new prefs
            setPrefStringEnc(key, returnValue);
        }

        return returnValue;
    }

    private String encrypt(String input) {
        String encoded = null;
        try {
            // The password is rebuilt the same way on every call, so encrypt and decrypt derive
            // the same secret key.
            char[] password = new char[32];
            for(int i = 0; i < password.length; i++) {
                password[i] = (char)(((i * 2) + 40)-(i/2));
            }
            byte[] cleartext = (input != null) ? input.getBytes("utf-8") : new byte[0];
            SecretKey sKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(password));
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.ENCRYPT_MODE, sKey, sPBEParamSpec);
            // NO_WRAP keeps the Base64 text on one line, so the same input always gives the same
            // string to use as a preference key.
            encoded = new String(Base64.encode(cipher.doFinal(cleartext), Base64.NO_WRAP), "utf-8");
        } catch (Exception ex) {
            String logString = ex.toString();
            Log.d("Abstract pref", logString);
        }
        return encoded;
    }

    /**
     * Return the decrypted string
     * @param input the string to decrypt
     * @return the decypted string
     */
    private String decrypt(String input) {
        String encoded = null;
        try {
            char[] password = new char[32];
            for(int i = 0; i < password.length; i++) {
                password[i] = (char)(((i * 2) + 40)-(i/2));
            }
            // Text that is not valid Base64 or fails to decrypt yields null after logging. The
            // typed getters then treat it like a missing value.
            byte[] cleartext = (input != null) ? Base64.decode(input, Base64.DEFAULT) : new byte[0];
            SecretKey sKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(password));
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.DECRYPT_MODE, sKey, sPBEParamSpec);
            encoded = new String(cipher.doFinal(cleartext), "utf-8");
        } catch (Exception ex) {
            String logString = ex.toString();
            Log.d("Abstract pref", logString);
        }
        return encoded;
    }

}
