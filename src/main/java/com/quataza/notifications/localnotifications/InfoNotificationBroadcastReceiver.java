/*
 * Builds and posts a local notification when a broadcast carries the missing-accounts action, and
 * does nothing for the other recognised actions. The handler takes the monitors not yet protected
 * and keeps those in the online-accounts category. It turns their names into display titles for
 * the notification text. It also packs the monitor ids into a bundle that the first screen
 * receives when the notification is tapped.
 */
package com.quataza.notifications.localnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;

import java.util.ArrayList;

/**
 * Receives local info broadcasts: the missing-accounts reminder shows its notification; the other
 * recognised actions fall through to empty branches.
 */
public class InfoNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is replaced before any other use, so every later string lookup, intent and
        // system-service call goes through the locale-wrapped context.
        context = AppLocale.getInstance().wrapContext(context);

        // The action is compared with equals on the returned value, so the intent must carry an
        // action.
        String action = intent.getAction();

        // A package was installed
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

        }
        // Missing OSP notifications
        else if (action.equals("com.quataza.operation.MISSING_OSP_NOTIFICATION")) {
            // The online accounts not added yet, named in the notification; its tap opens the info
            // screen of type 3, whose id the main screen cancels.
            ArrayList<String> missing = MonitorStateManager.getInstance().monitorsNotProtected();
            // Only the overlap is kept: with not-protected [a, b, c] and online accounts [b, c,
            // d], missing becomes [b, c].
            missing.retainAll(MonitorStateManager.getInstance().getAvailableMonitorsForCategory(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS));
            // When no online account is missing, no notification is posted.
            if (missing.isEmpty()) {
                return;
            }
            ArrayList<String> names = new ArrayList<>();
            for (String monitorName : missing) {
                // Titles are built in the same order as the ids, so names[i] is the display title
                // of missing[i].
                names.add(UiContext.getInstance().getResources().getTitle(monitorName));
            }
            Bundle info = new Bundle();
            info.putInt("info_type", 3);
            // The bundle carries the monitor ids, while the notification text shows only the
            // titles.
            info.putStringArrayList("missing_osp", missing);
            // The check time is passed through from the broadcast and defaults to 0 when the extra
            // is absent.
            info.putInt("checkTime", intent.getIntExtra("checkTime", 0));
            Intent open = new Intent(context, UiContext.getInstance().getResources().getFirstScreenClass()).putExtra("start_info", info);

            // The channel is created before the builder that names it.
            AlertNotifications.createAlertChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ld_alert_channel")
                    .setSmallIcon(AppResources.Drawable.ic_quataza_alert_small)
                    .setContent(AlertNotifications.buildNotificationViews("info", context.getPackageName(),
                            context.getString(AppResources.StringIds.info_missing_osp_title), null, TextUtils.join(", ", names), 0))
                    .setContentIntent(PendingIntent.getActivity(context, 3, open, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(3, builder.build());
        }
        // Activation check
        else if (action.equals("com.quataza.operation.ACTIVATION_CHECK")) {

        }
        else if (action.equals("com.quataza.operation.STATUS_INFO")) {

        }
    }
}
