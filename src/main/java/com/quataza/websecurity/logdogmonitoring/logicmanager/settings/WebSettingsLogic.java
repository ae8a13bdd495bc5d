package com.quataza.websecurity.logdogmonitoring.logicmanager.settings;

import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

/**
 * Contract a WebView host uses to load one configured settings page and bridge its javascript.
 */
public interface WebSettingsLogic {
  void setCredentials(ICredentials credentials);
  WebSettingsConfig getConfig();
  String getUrl();
  WebViewClient getWebViewClient();
  String getUserAgent();
  Object getJsInterface();
  String getJsInterfaceName();
  void addCookies(String cookieString, String url);
}
