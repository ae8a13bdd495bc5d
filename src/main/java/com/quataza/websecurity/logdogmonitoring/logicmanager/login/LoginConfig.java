package com.quataza.websecurity.logdogmonitoring.logicmanager.login;

import com.google.gson.annotations.SerializedName;

public class LoginConfig {
    @SerializedName("user_agent")
    private String userAgent;

    @SerializedName("url_format")
    private String urlFormat;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("javascript_config")
    private String javascriptConfig;

    @SerializedName("oauth_url")
    private String oauthUrl;

    @SerializedName("oauth_enabled")
    private boolean oauthEnabled;

    public String getUserAgent() {
        return userAgent;
    }

    public String getUrlFormat() {
        return urlFormat;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getJavascriptConfig() {
        return javascriptConfig;
    }

    public String getOauthUrl() {
        return oauthUrl;
    }

    public boolean getOauthEnabled() {
        return oauthEnabled;
    }
}
