package com.quataza.websecurity.logdogcommon.session;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

/**
 * The data stored inside the client and user session
 */
public class UserPrefs extends EncryptedPrefs {
    /**
     * The stored file name is this name with the "com.quataza.websecurity." prefix added.
     */
    private final static String PREF_NAME = "quataza_user_data_pref";
    /**
     * Changing any of these names makes the values already stored under the old name unreachable,
     * because keys are encrypted.
     */
    public final static String USER_ID = "user_id";
    public final static String SID = "sid";
    public final static String SECRET_KEY = "secret_key";
    public final static String OTP_COUNTER = "otp_counter";
    public final static String USER_ONLINE_MONITORS = "user_online_account_monitors";
    public final static String INSTALLATION_DATE = "installation_date";
    public final static String LAST_SEEN_ON_APP_DATE = "last_seen_on_app_date";

    public UserPrefs() {
        super(PREF_NAME);
    }
}
