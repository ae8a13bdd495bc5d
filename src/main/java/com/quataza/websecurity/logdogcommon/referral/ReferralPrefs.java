/*
 * Encrypted preference store opened under the "quataza_referral_manager_pref" name.
 */
package com.quataza.websecurity.logdogcommon.referral;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

public class ReferralPrefs extends EncryptedPrefs {
    public ReferralPrefs() {
        super("quataza_referral_manager_pref");
    }
}
