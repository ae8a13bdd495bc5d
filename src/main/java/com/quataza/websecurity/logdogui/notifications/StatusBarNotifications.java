/*
 * Maintains one ongoing status-bar notification that summarizes all monitors. It is green when no
 * monitor has active alerts, orange when some do, and red when any has an alert-severity highest
 * alert. It reads the monitors from the monitor state manager and a hide flag from the
 * notifications preferences. setStatusBarNotificationEnabled stores that flag and then cancels or
 * rebuilds the notification. Both use one fixed id from getStatusBarNotificationId, so each update
 * replaces the previous one.
 */
package com.quataza.websecurity.logdogui.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatusBarNotifications {

    /**
     * Synchronized so that concurrent updates run one at a time. It either cancels the
     * notification, when it is hidden or no monitors exist, or rebuilds it from scratch.
     */
    public synchronized static void updateStatusBarNotification(Context context) {
        Context wrappedContext = AppLocale.getInstance().wrapContext(context);

        boolean bRedAlert = false;
        IAccountSummary.MonitorAlertSeverity statusBarDisplayMode = IAccountSummary.MonitorAlertSeverity.NONE;

        ConcurrentHashMap<MonitorKey, IMonitorState> allMonitors = MonitorStateManager.getInstance().getMonitors();
        NotificationsPreference mDataStorage = new NotificationsPreference();
        // An empty monitor map cancels the notification even when the user wants the bar shown.
        if ((mDataStorage.getPrefBoolean("show_status_bar_notification") || allMonitors.size() < 1)) {
            NotificationManager notificationManager = (NotificationManager) wrappedContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(getStatusBarNotificationId());

        } else {
            if (allMonitors.size() >= 1) {
                for (Map.Entry<MonitorKey, IMonitorState> entry : allMonitors.entrySet()) {
                    IMonitorState monitorState = entry.getValue();
                    IAccountSummary accountSummary = monitorState.getAccountSummary();

                    // Any monitor with active alerts makes the bar at least orange. The loop stops
                    // at the first monitor whose highest severity is ALERT, since red outranks
                    // everything. For example, monitor A with 2 warnings and monitor B with 1
                    // alert give red in either iteration order.
                    if ((accountSummary != null) && (accountSummary.getMonitorActiveAlerts() > 0)) {
                        bRedAlert = true;

                        if (monitorState.getAccountSummary().getHighestSeverityAlert() == IAccountSummary.MonitorAlertSeverity.ALERT) {
                            statusBarDisplayMode = IAccountSummary.MonitorAlertSeverity.ALERT;
                            break;
                        }

                    }
                }
            }

            Intent intentForClickOnStatusBar = new Intent(wrappedContext, UiContext.getInstance().getResources().getFirstScreenClass());
            intentForClickOnStatusBar.putExtra("start_main_fragment", "status_bar");
            // Request codes 0 and 1 keep the two PendingIntents apart; both target the same
            // activity, so with equal codes they would match as one and the second's extras would
            // overwrite the first's.
            PendingIntent pendingIntent1 = PendingIntent.getActivity(wrappedContext, 0, intentForClickOnStatusBar, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intentForClickOntSettings = new Intent(wrappedContext, UiContext.getInstance().getResources().getFirstScreenClass());
            intentForClickOntSettings.putExtra("start_side_menu_settings", "status_bar_settings");
            PendingIntent pendingIntent2 = PendingIntent.getActivity(wrappedContext, 1, intentForClickOntSettings, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(wrappedContext);

            RemoteViews remoteViews = new RemoteViews(wrappedContext.getPackageName(), AppResources.Layout.status_bar_notification);

            // The settings text view doubles as a button that opens the side-menu settings, while
            // a tap on the body uses pendingIntent1 through setContentIntent.
            remoteViews.setOnClickPendingIntent(AppResources.Id.closeStatus, pendingIntent2);
            remoteViews.setTextViewText(AppResources.Id.closeStatus, wrappedContext.getResources().getString(AppResources.StringIds.status_bar_notification_settings_text));

            NotificationManager notificationManager = (NotificationManager) wrappedContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Red needs an ALERT severity; any other active alert falls to the orange branch, with
            // the warning title and yellow icons.
            if (bRedAlert) {
                if (statusBarDisplayMode == IAccountSummary.MonitorAlertSeverity.ALERT) {
                    remoteViews.setInt(AppResources.Id.markColor, "setBackgroundColor", wrappedContext.getResources().getColor(AppResources.Color2.text_red));
                    remoteViews.setImageViewResource(AppResources.Id.status_bar_Icon, AppResources.Drawable.status_red_icon_big);
                    remoteViews.setTextViewText(AppResources.Id.status_bar_title, wrappedContext.getResources().getString(AppResources.StringIds.secure_status_alert_title));
                    remoteViews.setTextViewText(AppResources.Id.status_bar_text, wrappedContext.getResources().getString(AppResources.StringIds.secure_status_tap_to_view));
                    builder.setSmallIcon(AppResources.Drawable.status_red_icon)
                            .setContentIntent(pendingIntent1)
                            .setOngoing(true)
                            .setContent(remoteViews);
                } else {
                    remoteViews.setInt(AppResources.Id.markColor, "setBackgroundColor", wrappedContext.getResources().getColor(AppResources.Color2.alert_orange));
                    remoteViews.setImageViewResource(AppResources.Id.status_bar_Icon, AppResources.Drawable.status_yellow_icon_big);
                    remoteViews.setTextViewText(AppResources.Id.status_bar_title, wrappedContext.getResources().getString(AppResources.StringIds.secure_status_warning_title));
                    remoteViews.setTextViewText(AppResources.Id.status_bar_text, wrappedContext.getResources().getString(AppResources.StringIds.secure_status_tap_to_view));
                    builder.setSmallIcon(AppResources.Drawable.status_yellow_icon)
                            .setContentIntent(pendingIntent1)
                            .setOngoing(true)
                            .setContent(remoteViews);
                }

            } else {
                // The green state shows an empty subtitle but keeps the same tap intent and
                // ongoing flag as the alert states.
                remoteViews.setInt(AppResources.Id.markColor, "setBackgroundColor", wrappedContext.getResources().getColor(AppResources.Color2.green));
                remoteViews.setImageViewResource(AppResources.Id.status_bar_Icon, AppResources.Drawable.status_green_icon_big);
                remoteViews.setTextViewText(AppResources.Id.status_bar_title, wrappedContext.getResources().getString(AppResources.StringIds.secure_status_ok_title));
                remoteViews.setTextViewText(AppResources.Id.status_bar_text, "");

                builder.setSmallIcon(AppResources.Drawable.status_green_icon)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent1)
                        .setContent(remoteViews);
            }

            // The same id is used every time, so this replaces the existing bar notification in
            // place.
            notificationManager.notify(getStatusBarNotificationId(), builder.build());
        }
    }

    /**
     * Hashing a fixed string gives the same id on every call and every run.
     */
    public static int getStatusBarNotificationId() {
        String serviceName = "Notification manager id for scanning notification";
        return serviceName.hashCode();
    }

    public static boolean isStatusBarNotificationHidden() {
        NotificationsPreference mDataStorage = new NotificationsPreference();
        // The stored flag means hidden.
        return mDataStorage.getPrefBoolean("show_status_bar_notification");
    }

    /**
     * True hides the bar (stores true) and false shows it.
     */
    public static void setStatusBarNotificationEnabled (Context context, boolean bDiabled) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Hiding stores the flag, notifies the listener and cancels the notification. Showing
        // notifies first, then clears the flag and rebuilds the notification.
        if (bDiabled) {
            NotificationsPreference mDataStorage = new NotificationsPreference();
            mDataStorage.setPrefBoolean("show_status_bar_notification", true);
            UiContext.getInstance().getListener().onStatusBarNotificationHidden();
            notificationManager.cancel(getStatusBarNotificationId());
        } else {
            UiContext.getInstance().getListener().onStatusBarNotificationShown();
            NotificationsPreference mDataStorage = new NotificationsPreference();
            // The flag must be cleared before the update below, because
            // updateStatusBarNotification cancels instead of posting while it is set.
            mDataStorage.setPrefBoolean("show_status_bar_notification", false);
            updateStatusBarNotification(context.getApplicationContext());
        }
    }
}
