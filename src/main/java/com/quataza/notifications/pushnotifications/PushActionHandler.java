/*
 * Dispatches pushes from the app's own sender by their msg_type value. Depending on the type, it
 * syncs device info, shows an alert or companion notification, updates monitor data, reloads the
 * logic configuration or starts monitor data acquisition. The data map is first copied into a
 * bundle, because the notification helpers take a bundle.
 */
package com.quataza.notifications.pushnotifications;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quataza.App;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;

import java.util.Map;

public class PushActionHandler {

    public void handleMessage(final Context context, final Map<String,String> data) {

        // Copy the push data into a bundle
        Bundle instaLoggerBundle = new Bundle();
        // Every value is stored as a string under its own key, so the receivers must parse any
        // numbers themselves.
        for (Map.Entry<String, String> kvp : data.entrySet())
        {
            instaLoggerBundle.putString(kvp.getKey(), kvp.getValue());
        }

        // A missing or unrecognised msg_type matches no branch and the push is dropped silently.
        String msgType = instaLoggerBundle.getString("msg_type");
        if (TextUtils.equals(msgType, "data_sync")) {
            // The sync result and any error go to an empty callback, so failures are not reported.
            App.getDeviceInfo().sync(new CallbackTask.Callback<Void>() {
                @Override
                public void run(Void aVoid, Exception e) {

                }
            });
        }
        // Notify - alert
        else if (TextUtils.equals(msgType, "alert")) {
            AlertNotifications.showAlertNotification(context, instaLoggerBundle);
        }
        // Notify - new message
        else if (TextUtils.equals(msgType, "notification")) {
            AlertNotifications.showCompanionNotification(context, instaLoggerBundle);
        }
        // Update monitor info
        else if (TextUtils.equals(msgType, "update_monitor")) {
            AlertNotifications.updateMonitorDataFromBundle(instaLoggerBundle);
        }
        // Reload the logic configuration
        else if (TextUtils.equals(msgType, "configuration_update")) {
            // The reload callback is empty as well, so its outcome is not checked here.
            MonitoringManager.getInstance().getLogicConfiguration(false, new CallbackTask.Callback<Void>() {

                @Override
                public void run(Void aVoid, Exception e) {
                }
            });
        }
        // Acquire monitors data
        else if (TextUtils.equals(msgType, "acquire_data")) {
            final String eventname = "Acquire push is network available ";
            // Connectivity is only logged. Acquisition starts whether or not a network is
            // available.
            LogbackLogger.getRootLogger().info(eventname + ": " + NetworkInfoUtils.isNetworkConnected());
            MonitoringManager.getInstance().acquireMonitorsData();
        }
    }
}
