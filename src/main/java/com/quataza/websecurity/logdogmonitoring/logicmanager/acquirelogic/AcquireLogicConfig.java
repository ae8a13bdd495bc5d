package com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic;

import com.google.gson.annotations.SerializedName;

/**
 * One DAA of the server's configuration (key "http_client_daa_config").
 */
public class AcquireLogicConfig {

    @SerializedName("name")
    private String name;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("user_agent")
    private String userAgent;

    // milliseconds between two acquires
    @SerializedName("monitor_interval")
    private long monitorInterval;

    // "webview", or anything else for Rhino
    @SerializedName("connect_type")
    private String connectType;

    @SerializedName("javascript_config")
    private String javascriptConfig;

    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * The monitor the DAA reports for is the service it is configured for.
     */
    public String getMonitorName() {
        return serviceName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public long getMonitorInterval() {
        return monitorInterval;
    }

    public String getConnectType() {
        return connectType;
    }

    public String getJavascriptConfig() {
        return javascriptConfig;
    }

    public String getUrl() {
        return url;
    }
}
