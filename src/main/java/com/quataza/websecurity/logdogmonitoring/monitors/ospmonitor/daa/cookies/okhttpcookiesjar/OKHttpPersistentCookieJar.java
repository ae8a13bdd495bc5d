package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * A cookie jar kept in MonitoringPrefs under "cookies_" plus its name, so a monitor's session
 * survives a restart.
 */
public class OKHttpPersistentCookieJar implements IOKHttpCookieJar {

    private final String prefKey;
    private final ArrayList<Cookie> cookies;

    public OKHttpPersistentCookieJar(String name) {
        prefKey = "cookies_" + name;
        ArrayList<Cookie> saved = new Gson().fromJson(MonitoringPrefs.getInstance().getPrefString(prefKey),
                new TypeToken<ArrayList<Cookie>>() {}.getType());
        cookies = saved == null ? new ArrayList<Cookie>() : saved;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> responseCookies) {
        addCookies(responseCookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<>(cookies);
    }

    @Override
    public synchronized void addCookies(List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            cookies.add(cookie);
        }
        save();
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        save();
    }

    private void save() {
        MonitoringPrefs.getInstance().setPrefString(prefKey, new Gson().toJson(cookies));
    }
}
