package com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin;

import com.google.gson.annotations.SerializedName;

/**
 * The silent login page of a service (key "monitor_silent_login_config"): the page at url_format,
 * then the script loaded when it has finished.
 */
public class SilentLoginConfig {
    @SerializedName("service_name")
    private String serviceName;
    @SerializedName("url_format")
    private String urlFormat;
    @SerializedName("user_agent")
    private String userAgent;
    @SerializedName("javascript_config")
    private String loginUrl;

    public String getServiceName() {
        return serviceName;
    }

    public String getUrlFormat() {
        return urlFormat;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getLoginUrl() {
        return loginUrl;
    }
}
