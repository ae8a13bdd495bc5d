/*
 * Encrypted preference store opened under "quataza_subscription_manager_pref", holding
 * SubscriptionManager's program catalogue and selected monitors.
 */
package com.quataza.websecurity.logdogcommon.subscription;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

public class SubscriptionPrefs extends EncryptedPrefs {
    public SubscriptionPrefs() {
        super("quataza_subscription_manager_pref");
    }
}
