package com.quataza.websecurity.logdogui.monitors;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

/**
 * Encrypted preference store of the rate-app prompt: when it was last shown, how often, and
 * whether the user reviewed or opened the store.
 */
public class Feedback extends EncryptedPrefs {

    private static Feedback instance;

    private Feedback() {
        super("quataza_rate_app_pref");
    }

    public static Feedback getInstance() {
        if (instance == null) {
            instance = new Feedback();
        }
        return instance;
    }
}
