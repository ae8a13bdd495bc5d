package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa;

import android.content.Context;
import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.util.network.NetworkUtils;
import com.quataza.websecurity.logdogcommon.util.Callbacks;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendActivityData;
import com.quataza.websecurity.logdogmonitoring.monitors.api.ShouldSendDaaData;

import java.util.concurrent.TimeUnit;

public class DaaSendDataHelper {

    /**
     * With no hash the data is always sent. With a hash, the server is asked first and the send is
     * skipped if it already holds this hash. The completion handler runs on every path, and the
     * sent time is recorded only when a send was attempted.
     */
    public static void checkHashAndSendData(Context context, String jsonData, String monitorName, String accountId,
                                            String authUrl, String hashValue, String sentTimeMilliStrPrefKey, final Callbacks.ResultCallback<Void> completionHandler) {
        if (TextUtils.isEmpty(hashValue)) {
            // The result code is ignored here, so the time is recorded even if this send failed.
            new SendActivityData(jsonData, monitorName, accountId, authUrl, hashValue).call();
            completionHandler.run(null, null);

            // Update the shared pref with current time
            MonitoringPrefs.getInstance().setPrefLong(sentTimeMilliStrPrefKey, System.currentTimeMillis());
        } else {
            // Check if the hash is equal, if it is, don't send
            ShouldSendDaaData shouldSendDaaData = new ShouldSendDaaData(context, jsonData, monitorName, accountId, hashValue);
            shouldSendDaaData.call();
            if (shouldSendDaaData.isHashEqual()) {
                // No need to send - The server already has this data
                completionHandler.run(null, null);
                return ;
            }

            SendActivityData sendActivityData = new SendActivityData(jsonData, monitorName, accountId, authUrl, hashValue);
            sendActivityData.call();
            // A 403 triggers a refresh of the sync data, with errors ignored; the current data is
            // not re-sent.
            if (sendActivityData.getResultCode() == 403) {
                // Refresh the monitoring sync data after a forbidden response
                MonitoringManager.getInstance().getMonitoringSyncData().sync(new Callbacks.ResultCallback<Void>() {
                    @Override
                    public void run(Void aVoid, Exception e) {

                    }
                });
            }

            completionHandler.run(null, null);

            // Update the shared pref with current time
            MonitoringPrefs.getInstance().setPrefLong(sentTimeMilliStrPrefKey, System.currentTimeMillis());
        }
    }


    /**
     * Returns true only on 3G, with a previous send recorded, and less than the threshold passed
     * since then. For example, threshold 30 and last send 12 minutes ago gives true, while 30
     * minutes ago gives false. Any other connection never skips.
     */
    public static boolean shouldSkipSendOn3GHelper(String lastTimeRanSharedPrefKey, int sendActivitiesDataOn3GThresholdMin) {
        // Skip sending if we are in 3G and didn't cross the threshold yet since the last time we sent,
        // which is kept in the shared preference
        long timeNow = System.currentTimeMillis();
        long lastTimeRan = MonitoringPrefs.getInstance().getPrefLong(lastTimeRanSharedPrefKey);

        // A stored value of 0 means no send has been recorded yet, so the first send is never
        // skipped.
        if (lastTimeRan != 0) { // Note that on first time it will be 0
            long diff = (timeNow - lastTimeRan);
            // toMinutes truncates, so 29 minutes 59 seconds counts as 29. A clock set backwards
            // gives a negative diff, which is below the threshold and causes a skip.
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff); // Get how many minutes passed from the last time we sent

            if (NetworkUtils.isConnectedTo3G()) { // Connected to 3G

                if (diffMinutes < sendActivitiesDataOn3GThresholdMin) {
                    return true;
                }
            }
        }

        return false;
    }

}
