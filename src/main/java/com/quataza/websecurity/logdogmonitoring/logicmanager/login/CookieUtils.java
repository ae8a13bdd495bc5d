package com.quataza.websecurity.logdogmonitoring.logicmanager.login;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * A helper to handle cookies.
 */
public class CookieUtils {

    /**
     * Builds cookies from Android's cookie string.
     *
     * @param url           URL for the cookies.
     * @param customBaseUrl Base URL used as the cookie domain.
     * @return Array of cookies extracted from the given URL.
     */
    public synchronized static ArrayList<Cookie> buildCookies(String url, String customBaseUrl) {
        ArrayList<Cookie> result = new ArrayList<Cookie>();
        HashMap<String, String> cookies = parseCookies(url);
        String domain = customBaseUrl;

        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }

        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            result.add(new Cookie.Builder()
                .name(entry.getKey().trim())
                .value(entry.getValue().trim())
                .domain(domain)
                .build());
        }

        return result;
    }

    /**
     * Parses a cookie string into hash map.
     *
     * @param url URL for which the cookies exists.
     * @return Hash map of cookie values.
     */
    public static HashMap<String, String> parseCookies(String url) {
        CookieManager manager = CookieManager.getInstance();
        HashMap<String, String> cookies = new HashMap<String, String>();
        String cookie = manager.getCookie(url);

        if (!TextUtils.isEmpty(cookie)) {
            String[] parts = cookie.split(";");

            for (int i = 0; i < parts.length; i++) {
                String[] cookieParts = parts[i].split("=");

                if (cookieParts.length == 2) {
                    cookies.put(cookieParts[0].trim(), cookieParts[1].trim());
                }
                else if (cookieParts.length > 2) {
                    int delimiterIndex = parts[i].indexOf("=");
                    String key = parts[i].substring(0, delimiterIndex);
                    String value = parts[i].substring(delimiterIndex + 1, parts[i].length());
                    cookies.put(key.trim(), value.trim());
                }
            }
        }

        return cookies;
    }
}
