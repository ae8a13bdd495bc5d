package com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession;

import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

public interface WebViewHost {
    public WebViewConfig getConfig();

    public String getUrlFormat();
    public WebViewClient getWebViewClient();
    public String getUserAgent();
    public Object getJsBridge();
    public String getJsInterfaceName();

    public void setCredentials(ICredentials credentials);
    public void addCookies(String url, String cookies);

    public void setKillSessionsListener(KillSessionsCallback listener);
}
