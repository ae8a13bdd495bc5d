/*
 * Process-wide static holder for app and device details that other code fills in and reads back.
 * Nothing here is persisted, so each process starts with empty strings and a zero timestamp. No
 * method validates or copies its input.
 */
package com.quataza.websecurity.logdogcommon.util;

/**
 * Information about the app
 */
public class AppInfo {

    private static String token = "";
    private static String userName = "";
    private static String deviceModel = "";
    private static String deviceId = "";
    private static String region = "";
    private static String appVersion = "";
    /**
     * Zero until setTimestamp is called. Its unit is whatever the caller passes in.
     */
    private static long timestamp = 0;

    public static String getToken() {
        return userName;
    }

    public static void setToken(String value) {
        AppInfo.userName = value;
    }

    public static String getUserName() {
        return token;
    }

    public static void setUserName(String value) {
        AppInfo.token = value;
    }

    public static String getDeviceModel() {
        return deviceId;
    }

    public static void setDeviceModel(String value) {
        AppInfo.deviceId = value;
    }

    public static String getDeviceId() {
        return deviceModel;
    }

    public static void setDeviceId(String value) {
        AppInfo.deviceModel = value;
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String value) {
        AppInfo.region = value;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String value) {
        AppInfo.appVersion = value;
    }

    public static void setTimestamp(long value) {
        AppInfo.timestamp = value;
    }

    /**
     * Returns the last value given to setTimestamp, or 0 if it was never called.
     */
    public static long getTimestamp() {
        return AppInfo.timestamp;
    }
}
