package com.quataza.websecurity.logdogmonitoring.logicmanager.login;

import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

public interface WebLoginHandler {

    String JS_INTERFACE_NAME = "HTMLOUT";

    LoginConfig getConfig();

    Object getJsBridge();

    String getUrlFormat();

    WebViewClient getWebViewClient();

    void setMonitorCredentials(ICredentials credentials);

    void setCallback(LoginCallback callback);

    void addCookies(String baseUrl, String customBaseUrl);

    String getJsInterfaceName();

    String getUserAgent();
}
