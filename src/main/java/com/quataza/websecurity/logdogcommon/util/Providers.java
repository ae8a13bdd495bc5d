/*
 * Names the supported provider and monitor identifiers and maps free-form input onto them.
 */
package com.quataza.websecurity.logdogcommon.util;

import android.text.TextUtils;

import java.util.HashSet;

/**
 * List of supported providers
 */
public class Providers {
    public static String FACEBOOK = "facebook";
    public static String GOOGLE = "google";
    public static String DROPBOX = "dropbox";
    public static String TWITTER = "twitter";
    public static String YAHOO = "yahoo";
    public static String EVERNOTE = "evernote";
    public static String CARD_GUARD = "card_guard";
    public static String INSTAGRAM = "instagram";
    public static String LINKEDIN = "linkedin";
    public static String SLACK = "slack";
    public static String DATA_BREACHES = "data_breaches";
    public static String DEVICE_LOCK = "device_lock";
    public static String JAILBREAK_MONITOR = "jailbreak_monitor";
    public static String WIFI = "wifi";
    public static String MICROSOFT = "microsoft";
    public static String PHA = "pha";

    // Add more monitors here
    private static HashSet<String> SUPPORTED_PROVIDERS = new HashSet<String>(){{
        // The set copies the field values when the class loads. The fields are public and
        // non-final, so reassigning one later does not change what normalizeProvider accepts.
        add(FACEBOOK);
        add(GOOGLE);
        add(DROPBOX);
        add(TWITTER);
        add(YAHOO);
        add(EVERNOTE);
        add(CARD_GUARD);
        add(INSTAGRAM);
        add(LINKEDIN);
        add(SLACK);
        add(DATA_BREACHES);
        add(DEVICE_LOCK);
        add(JAILBREAK_MONITOR);
        add(WIFI);
        add(MICROSOFT);
        add(PHA);
    }};

    /**
     * Case-insensitive lookup against SUPPORTED_PROVIDERS. "Google" returns "google", while null,
     * "" or an unlisted name such as "unknown" returns null.
     */
    public static String normalizeProvider(String providerName) {
        String provider = null;
        if (!TextUtils.isEmpty(providerName)) {
            String candidate = providerName.toLowerCase();
            if (SUPPORTED_PROVIDERS.contains(candidate)) {
                provider = candidate;
            }
        }
        return provider;
    }
}
