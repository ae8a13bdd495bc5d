package com.quataza.websecurity.logdogcommon.util.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks on the kind of the active connection.
 */
public class NetworkUtils {

    /**
     * True when the active connection is a connected mobile (cellular) one.
     */
    public static boolean isConnectedTo3G() {
        NetworkInfo info = NetworkInfoUtils.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
