/*
 * Holds the fixed set of monitor names the app recognizes and checks incoming names against it,
 * normalizing case before the lookup.
 */
package com.quataza.monitorstate;

import android.text.TextUtils;

import java.util.HashSet;

public class MonitorsNames {
    public static String FACEBOOK = "facebook";
    public static String GOOGLE = "google";
    public static String DROPBOX = "dropbox";
    public static String TWITTER = "twitter";
    public static String YAHOO = "yahoo";
    public static String EVERNOTE = "evernote";
    public static String CARD_PROTECTOR = "card_guard";
    public static String INSTAGRAM = "instagram";
    public static String LINKEDIN = "linkedin";

    /**
     * Lookup set built from the constants above; a name that is not added here is rejected by
     * validation.
     */
    private static HashSet<String> monitorNamesList =
            new HashSet<String>() {{
                add(FACEBOOK);
                add(GOOGLE);
                add(DROPBOX);
                add(TWITTER);
                add(YAHOO);
                add(EVERNOTE);
                add(CARD_PROTECTOR);
                add(INSTAGRAM);
                add(LINKEDIN);
            }};

    /**
     * Returns null for null, empty or unknown input. Otherwise the lowercased form is returned,
     * for example "Card_Guard" becomes "card_guard", which is in the set.
     */
    public static String validateAndGetMonitorName(String monitorName) {
        String ret = null;
        if (!TextUtils.isEmpty(monitorName)) {
            monitorName = monitorName.toLowerCase();
            if (monitorNamesList.contains(monitorName)) {
                ret = monitorName;
            }
        }
        return ret;
    }
}
