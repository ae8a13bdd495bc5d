/*
 * Passes one fixed preference name to the EncryptedPrefs superclass each time an instance is
 * built.
 */
package com.quataza.websecurity.logdogui.settings;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

public class AppSettingsPreferences extends EncryptedPrefs {
    public AppSettingsPreferences() {
        super("quataza_app_settings_pref");
    }
}
