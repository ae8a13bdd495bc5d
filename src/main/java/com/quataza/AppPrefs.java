package com.quataza;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

/**
 * The shell's own settings and state, encrypted like the layers' prefs.
 */
public class AppPrefs extends EncryptedPrefs {

    private static AppPrefs instance = null;

    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    private AppPrefs() {
        super("quataza_app_pref");
    }
}
