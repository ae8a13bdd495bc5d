/*
 * Picks one provider and email address from a provider-to-email map. It prefers Google, then
 * Facebook, then Yahoo, then the first other entry that contains an @.
 */
package com.quataza.websecurity.logdogcommon.util;

import android.util.Pair;

import java.util.Map;

/**
 * A small helper class to resolve user email entries in cases where we need to fix user entries for login.
 */
public class EmailResolver {

    public static Pair<String, String> resolveEmailEntry(Map<String, String> emailMapping) {

        Pair<String, String> result;
        if (emailMapping.get(Providers.GOOGLE) != null) {
            if (emailMapping.get(Providers.GOOGLE).contains("@")) {
                result = new Pair<>(Providers.GOOGLE, emailMapping.get(Providers.GOOGLE));
            } else {
                result = new Pair<>(Providers.GOOGLE, emailMapping.get(Providers.GOOGLE) + "@gmail.com");
            }
        } else if (emailMapping.get(Providers.FACEBOOK) != null && emailMapping.get(Providers.FACEBOOK).contains("@")) {
            // Facebook wins only when its value already contains "@". Otherwise the Yahoo and
            // fallback checks run.
            result = new Pair<>(Providers.FACEBOOK, emailMapping.get(Providers.FACEBOOK));
        } else if (emailMapping.get(Providers.YAHOO) != null) {
            if (emailMapping.get(Providers.YAHOO).contains("@")) {
                result = new Pair<>(Providers.YAHOO, emailMapping.get(Providers.YAHOO));
            } else {
                result = new Pair<>(Providers.YAHOO, emailMapping.get(Providers.YAHOO) + "@yahoo.com");
            }
        } else {

            result = null;

            // The fallback follows the map's own iteration order. If no value contains "@", the
            // result stays null.
            for (Map.Entry<String, String> entry : emailMapping.entrySet()) {
                if (entry.getValue() != null && entry.getValue().contains("@")) {
                    result = new Pair<>(entry.getKey(), entry.getValue());
                    break;
                }
            }

        }

        return result;
    }
}
