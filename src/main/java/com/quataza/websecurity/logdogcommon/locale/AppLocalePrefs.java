/*
 * Gives the locale code its own encrypted preference store, kept under a fixed store name.
 */
package com.quataza.websecurity.logdogcommon.locale;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

public class AppLocalePrefs
    extends EncryptedPrefs {

    public AppLocalePrefs() {
        super("quataza_app_locale_pref");
    }
}
