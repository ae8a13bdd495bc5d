/*
 * Declares what a visible login page controller offers: credentials go in, and a configuration,
 * URL format, user agent and page client come out. Cookie headers found by page script are handed
 * back through addCookies.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager.loginpage;

import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogmonitoring.logicmanager.thirdparty.ThirdPartyAppsConfig;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

public interface WebLoginController {
    void setCredentials(ICredentials credentials);

    ThirdPartyAppsConfig getConfig();

    String getUrlFormat();

    WebViewClient getWebViewClient();

    String getUserAgent();

    void addCookies(String url, String cookies);
}
