/*
 * Gives notification preferences their own encrypted preference store, named by the constant
 * passed to EncryptedPrefs.
 */
package com.quataza.websecurity.logdogui.notifications;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

/**
 * Stores the Notifications User Preferences.
 */
public class NotificationsPreference  extends EncryptedPrefs {

    public NotificationsPreference() {
        super("quataza_notifications_pref");
    }
}
