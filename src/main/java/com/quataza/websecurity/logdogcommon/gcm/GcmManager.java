package com.quataza.websecurity.logdogcommon.gcm;

/**
 * Holds the device's push registration id, which the push id update sends to the server.
 */
public class GcmManager {

    private static GcmManager instance = null;
    private String registrationId;

    public static GcmManager getInstance() {
        if (instance == null) {
            instance = new GcmManager();
        }
        return instance;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
