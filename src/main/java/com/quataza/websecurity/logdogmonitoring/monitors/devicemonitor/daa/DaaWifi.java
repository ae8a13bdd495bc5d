/*
 * Collects the SSID and security capabilities of the Wi-Fi network the device is on, and sends
 * them as one JSON activity record through SendActivityData. acquireData(callback) gets the
 * WifiManager from the application context and checks that location is on. It then matches the
 * connected SSID against the latest scan results with findCurrentSSIDData, builds the JSON, sends
 * it, and records the outcome in the shared WifiDaaStatus. Each branch ends by calling
 * callback.run(null, null). The no-argument acquireData hands this object to DaaAsyncToSync.
 * setAccountID should be called first, because the id is sent with every record.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.LocationUtils;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendActivityData;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaAsyncToSync;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaAsync;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.IDaaHttp;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DaaWifi implements IDaaAsync, IDaaHttp {
    /**
     * Interval in milliseconds, returned by getMonitorInterval: 600000 ms is 10 minutes. It is
     * static and not final, so a change affects every instance.
     */
    public static long DAA_INTERVAL = 600000; // 10 min

    /**
     * Single status object, returned by getStatus and updated on every acquireData path.
     */
    private WifiDaaStatus status = new WifiDaaStatus();

    /**
     * Stays null until setAccountID is called, and is passed unchanged to SendActivityData.
     */
    private String accountId;

    @Override
    public String getName() {
        return "wifi_daa";
    }

    @Override
    public boolean shouldSkipSendOn3G() {
        return false;
    }

    @Override
    public void setActivitiesTracker(QuataZaActivitiesTracker activitiesTracker) {
    }

    @Override
    public IDaa.IStatus getStatus() {
        return status;
    }

    @Override
    public void acquireData(CallbackTask.Callback<Object> callback) {
        final WifiManager wifiManager = (WifiManager) QuataZaCommon.getInstance().getConfig().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager nothing can be read, so the run is flagged as failed and the
        // callback still fires.
        if (wifiManager == null)
        {
            LogbackLogger.getRootLogger().info(getName() + " found error - wifi manager is null");
            status.setHadErrorsAcquiringData(true);
            callback.run(null, null);
        }
        else if(LocationUtils.isLocationEnabled()){
            // The disabled flag is cleared only here, once location is known to be on.
            status.setServiceDisabled(false);
            String ssid = NetworkInfoUtils.getWifiSsid();
            String capabilities = null;
            // An empty or null SSID skips the scan lookup, so a record is still sent with
            // capabilities left null.
            if (!TextUtils.isEmpty(ssid)) {
                ScanResult currentWifiResult = findCurrentSSIDData(ssid, wifiManager.getScanResults());
                // A connected SSID that is missing from the scan list counts as an error, and no
                // record is sent.
                if (currentWifiResult == null){
                    status.setHadErrorsAcquiringData(true);
                    callback.run(null, null);
                    return;
                }
                capabilities = currentWifiResult.capabilities;
                LogbackLogger.getRootLogger().info(getName() + " current wifi capabilities: " + capabilities);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("ssid", ssid);
                // True whenever getWifiSsid returned a non-null value, including an empty string.
                json.put("is_connected", ssid != null);
                json.put("capabilities", capabilities);

                // The flags are cleared before the send, so a problem raised inside call() is not
                // reflected here.
                status.setHadErrorsAcquiringData(false);
                status.setIsSessionExpired(false);

                SendActivityData sendActivityData = new SendActivityData(Providers.WIFI, getName(), accountId, json.toString(), "",  false, null);
                sendActivityData.call();

            } catch (JSONException e) {
                e.printStackTrace();
                status.setHadErrorsAcquiringData(true);
                status.setIsSessionExpired(false);
            }
            // Reached after both a successful send and a JSON failure, so the caller is told the
            // run is over either way.
            callback.run(null, null);
        }else{
            LogbackLogger.getRootLogger().info(getName() + " found error -location not enabled");

            // With location off, both the error flag and the service-disabled flag are set.
            status.setHadErrorsAcquiringData(true);
            status.setServiceDisabled(true);
            callback.run(null, null);

        }
    }

    /**
     * Returns the first scan result whose SSID equals either the raw SSID or the SSID with its
     * surrounding quotes removed, or null if none matches. For example, "\"Home\"" becomes Home
     * and matches a scan result named Home.
     */
    private ScanResult findCurrentSSIDData(String connectedSSID, List<ScanResult> scanResults) {
        Iterator<ScanResult> iterator = scanResults.iterator();
        while (iterator.hasNext()) {
            ScanResult scanResult = iterator.next();
            String sid = null;
            if (connectedSSID.startsWith("\"") && connectedSSID.endsWith("\"")) {
                //handle case of extra qutoes
                sid = connectedSSID.substring(1, connectedSSID.length() - 1);
            } else {
                sid = connectedSSID;
            }
            // Both forms are tried, so a match is found whether or not the scan result carries the
            // quotes.
            if (TextUtils.equals(connectedSSID, scanResult.SSID) || TextUtils.equals(sid, scanResult.SSID)) {
                return scanResult;
            }
        }
        return null;
    }

    @Override
    public void acquireData() {
        // Blocking variant; DaaAsyncToSync runs the callback version on this object.
        DaaAsyncToSync.acquireData(this);
    }

    @Override
    public void setCredentials(ICredentials credentials) {
    }

    @Override
    public long getMonitorInterval() {
        return DAA_INTERVAL;
    }

    @Override
    public void setAccountID(String accountId) {
        this.accountId = accountId;
    }
}
