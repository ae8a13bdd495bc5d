package com.quataza.websecurity.logdogcommon.authorization;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

/**
 * Preferences store holding the authorization manager's state.
 */
public class AuthorizationPrefs extends EncryptedPrefs {

    public AuthorizationPrefs() {
        // All authorization state is stored in this single encrypted preferences file.
        super("quataza_authorization_manager_pref");
    }
}
