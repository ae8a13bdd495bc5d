package com.quataza.websecurity.logdogmonitoring.logicmanager.thirdparty;

import com.google.gson.annotations.SerializedName;

/**
 * The "manage third-party apps" page of a service (key "monitor_manage_third_party_config").
 */
public class ThirdPartyAppsConfig {
    @SerializedName("service_name")
    private String serviceName;
    @SerializedName("url_format")
    private String urlFormat;
    @SerializedName("user_agent")
    private String userAgent;
    @SerializedName("javascript_config")
    private String loginUrl;
    // the page's address, as sent to the user by mail
    @SerializedName("manage_url")
    private String manageUrl;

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

    public String getManageUrl() {
        return manageUrl;
    }
}
