/*
 * Gives the billing code its own encrypted preference store, kept under a fixed store name.
 */
package com.quataza.websecurity.logdogcommon.billing;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

public class BillingPrefs
    extends EncryptedPrefs {

    public BillingPrefs() {
        super("quataza_in_app_billing_manager_pref");
    }
}
