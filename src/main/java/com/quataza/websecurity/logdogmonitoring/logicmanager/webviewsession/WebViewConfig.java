package com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession;

import com.google.gson.annotations.SerializedName;

public class WebViewConfig {

    @SerializedName("user_agent")
    private String userAgent;

    @SerializedName("name")
    private String name;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("use_clean_session")
    private boolean useCleanSession;

    @SerializedName("connect_type")
    private String connectType;

    @SerializedName("javascript_config")
    private String javascriptConfig;

    @SerializedName("url_format")
    private String urlFormat;

    public String getUserAgent() { return userAgent; }
    public String getUrlFormat() {
        return urlFormat;
    }
    public String getName() {
        return name;
    }
    public String getServiceName() { return serviceName; }

    public String getJavascriptConfig() {
        return javascriptConfig;
    }

    public boolean getUseCleanSession() { return useCleanSession; }
    public String getConnectType() { return connectType; }
}
