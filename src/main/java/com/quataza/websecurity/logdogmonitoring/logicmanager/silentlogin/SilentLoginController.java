/*
 * Describes one silent login run. It provides a config, a page client, and a script bridge
 * together with the interface name used to register it. A listener receives the outcome, and
 * addCookies collects cookies.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin;

import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

public interface SilentLoginController {
    /**
     * A shared constant for the bridge's JavaScript interface name, so implementations and callers
     * use the same value.
     */
    public static final String JS_INTERFACE_NAME = "HTMLOUT";

    SilentLoginConfig getConfig();
    String getUrlFormat();
    WebViewClient getWebViewClient();
    String getUserAgent();
    Object getJsBridge();
    String getJsInterfaceName();

    void setListener(SilentLoginListener listener);
    void setCredentials(ICredentials credentials);
    void addCookies(String url, String cookies);
}
