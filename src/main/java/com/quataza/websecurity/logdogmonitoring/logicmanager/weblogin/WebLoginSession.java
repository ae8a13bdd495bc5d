/*
 * Describes a visible web login session. The service config and credentials go in, cookies are
 * collected through addCookies, and a script bridge is exposed under a named interface. It also
 * offers a completion check, a clean-session flag and the final login result.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin;

import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

public interface WebLoginSession {

    ServiceConfig getServiceConfig();
    void setCredentials(ICredentials credentials);
    void addCookies(String url, String cookies);
    boolean isLoginComplete();

    String getUrlFormat();
    WebViewClient getWebViewClient();
    String getUserAgent();
    Object getJsBridge();
    String getJsInterfaceName();
    ExtraParams getLoginResult();
    boolean isUseCleanSession();
}
