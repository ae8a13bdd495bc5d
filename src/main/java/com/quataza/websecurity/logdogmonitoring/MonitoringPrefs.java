package com.quataza.websecurity.logdogmonitoring;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

/**
 * Encrypted preferences file of the monitoring layer: the saved monitors, credentials, cookies and
 * monitoring configuration.
 */
public class MonitoringPrefs extends EncryptedPrefs {

    private static MonitoringPrefs instance = null;

    public static synchronized MonitoringPrefs getInstance() {
        if (instance == null) {
            instance = new MonitoringPrefs();
        }
        return instance;
    }

    private MonitoringPrefs() {
        super("quataza_monitoring_pref");
    }
}
