package com.quataza.websecurity.logdogmonitoring.logicmanager.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson with the same keys as WebContentConfig plus settings_type. Absent strings stay
 * null, and use_clean_session defaults to false.
 */
public class WebSettingsConfig {
  @SerializedName("url")
  private String url;
  @SerializedName("user_agent")
  private String userAgent;
  @SerializedName("service_name")
  private String serviceName;
  @SerializedName("javascript_config")
  private String javascriptConfig;
  @SerializedName("settings_type")
  private String settingsType;
  @SerializedName("use_clean_session")
  private boolean useCleanSession;

  public String getUserAgent() {
    return userAgent;
  }

  public String getUrl() {
    return url;
  }

  public String getServiceName() {
    return serviceName;
  }

  public String getJavascriptConfig() {
    return javascriptConfig;
  }

  public String getSettingsType() {
    return settingsType;
  }

  public boolean isUseCleanSession() {
    return useCleanSession;
  }
}
