package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;

/**
 * A monitor's cookie jar: the OkHttp client's, and the one the WebViews are filled from.
 */
public interface IOKHttpCookieJar extends CookieJar {

    List<Cookie> getCookies();

    /**
     * Adds the cookies, each replacing one of the same name, domain and path.
     */
    void addCookies(List<Cookie> cookies);

    void clear();
}
