/*
 * Encrypted preference store under its own name, used by ScanResultManager for the last scan time.
 */
package com.quataza.websecurity.logdogui.scanresults.model;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

public class ScanResultViewModel extends EncryptedPrefs {
    public ScanResultViewModel() {
        super("quataza_scan_result_view_model_pref");
    }
}
