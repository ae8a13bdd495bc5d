/*
 * Holds one service's web login settings, filled from JSON by Gson. Each field is bound to the
 * snake_case key named in its @SerializedName.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin;

import com.google.gson.annotations.SerializedName;

public class ServiceConfig {
    @SerializedName("service_name")
    private String serviceName;
    @SerializedName("url_format")
    private String urlFormat;
    @SerializedName("user_agent")
    private String userAgent;
    /**
     * When this is empty, WebLoginSessionImpl shows each page as soon as it finishes and treats
     * login as complete. When it is set, the string is loaded into the WebView after each page.
     */
    @SerializedName("javascript_config")
    private String javascriptConfig;
    /**
     * A primitive, so a missing key leaves it false.
     */
    @SerializedName("use_clean_session")
    private boolean useCleanSession;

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

    public boolean isUseCleanSession() {
        return useCleanSession;
    }
}
