package com.quataza.websecurity.logdogcommon.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;

/**
 * The device's network state, read through the application context.
 */
public class NetworkInfoUtils {

    private static Context getContext() {
        return QuataZaCommon.getInstance().getConfig().getContext().getApplicationContext();
    }

    static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isWifiOn() {
        WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.isWifiEnabled();
    }

    /**
     * The SSID of the connected Wi-Fi network without its quotes, or null when there is none.
     */
    public static String getWifiSsid() {
        WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }
}
