package com.quataza.websecurity.logdogmonitoring.logicmanager.content;

import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

/**
 * Contract a WebView host uses to load one configured content page and bridge its javascript.
 */
public interface WebContentLogic {
  void setCredentials(ICredentials credentials);
  WebContentConfig getConfig();
  String getUrl();
  WebViewClient getWebViewClient();
  String getUserAgent();
  Object getJsInterface();
  String getJsInterfaceName();
  void addCookies(String cookieString, String url);
}
