/*
 * Turns push-message bundles into Android notifications. Alert pushes first refresh the monitor's
 * account summary through the monitor state manager, then post a custom notification styled by
 * severity. Companion pushes load profile insight data before posting theirs. Both paths call
 * createAlertChannel first, so that on Android O and later the shared high-importance channel
 * exists before a notification names it. Both build their layouts with buildNotificationViews and
 * open the first screen class, with extras chosen by message type or severity. Alert ids and their
 * repeat counters both derive from getNotificationId, and cancelNotification resets that same
 * counter key, so posting and cancelling must agree on monitor key and severity.
 */
package com.quataza.websecurity.logdogui.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.CompanionNotificationManager;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.IProfileInsightNotificationData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert.TrainingAlertPopupActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlertNotifications {

    /**
     * Does work only on API 26 and later, where channels exist; below that, the priority and sound
     * set on each builder take effect instead. Registering an existing channel id again does not
     * add a second channel, which is why both show paths call this before every post.
     */
    public static void createAlertChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Security Alerts";
            String description = "Get notify when your account is compromised";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // This id must match the one passed to setChannelId in both show paths; on O and later
            // a notification naming a channel that was never created is not displayed.
            NotificationChannel channel = new NotificationChannel("ld_alert_channel", name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);

            }
        }
    }

    /**
     * Starts an asynchronous refresh of one monitor's account summary, keyed by monitor_type and
     * account_id. The callback only logs the integer status, so callers get nothing back and
     * cannot tell when it finishes.
     */
    public static void updateMonitorDataFromBundle(Bundle data) {

        final String monitorType = data.getString("monitor_type");
        final String accountId = data.getString("account_id");

        // Both values are needed to build a MonitorKey; when either is missing or empty, the
        // refresh is skipped after an error log.
        if (TextUtils.isEmpty(monitorType) || TextUtils.isEmpty(accountId)) {
            LogbackLogger.getRootLogger().error("Notifications: update monitor data : monitor name (" + monitorType + ") or account id (" + accountId + ") unavailable");
            return;
        }

        MonitorKey key = new MonitorKey(monitorType, accountId);
        MonitorStateManager.getInstance().updateMonitorAccountSummaryData(key, new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception e) {
                // The manager reports its status as an untyped Object, which is cast to Integer
                // only for the log line.
                Integer resultCode = (Integer) result;
                handleResult(resultCode, e);
            }

            public void handleResult(Integer result, Exception e) {
                LogbackLogger.getRootLogger().info("Notifications: update monitor data : finished updating monitor data for: " + monitorType + " with state : " + result);
            }
        });
    }

    /**
     * Maps the push's screen_to_open value to the extra key the first screen reads. summary_screen
     * becomes account_summary_screen and risks_screen passes through unchanged. Any other value,
     * like null, yields null, so the caller adds no screen extra.
     */
    private static String mapScreenName(String screenName) {
        if (screenName == null) {
            return null;
        }
        switch (screenName) {
            case "summary_screen":
                screenName = "account_summary_screen";
                break;
            case "risks_screen":
                screenName = "risks_screen";
                break;
            default:
                screenName = null;
                break;
        }
        return screenName;
    }

    /**
     * Posts a companion notification after two nested asynchronous loads. First all profile
     * insight notifications are fetched, then the one matching notification_id. That insight is
     * used only for event tracking, and the notification is posted even when the lookup returns
     * null.
     */
    public static void showCompanionNotification(final Context context, final Bundle data) {
        AlertNotifications.createAlertChannel(context);

        final String notificationId = data.getString("notification_id");
        final String msgType = data.getString("notification_msg_type");
        final String description = data.getString("notification_message");
        // notification_id is required because its hashCode serves as both the PendingIntent
        // request code and the notification id; without a message there is nothing to show.
        if (TextUtils.isEmpty(notificationId) || TextUtils.isEmpty(description)) {
            return;
        }
        String title = context.getResources().getString(AppResources.StringIds.companion_notification_title);

        // Any value of 1 or less keeps the counter view hidden in buildNotificationViews.
        int counter = 0; // No counters for companion notifications
        // The views are built before the async loads, so the time stamped into them is when the
        // push arrived, not when the insight lookup ended.
        final RemoteViews remoteViews = AlertNotifications.buildNotificationViews("companion", context.getPackageName(), "AlertHound", title, description, counter);


        CompanionNotificationManager.getInstance().getAllProfileInsightsNotifications(new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception e) {
                // The list result is unused; this first load only orders the single-insight lookup
                // after the full list has loaded.
                onCompanionsLoaded((Void) result, e);
            }

            public void onCompanionsLoaded(Void result, Exception e) {
                CompanionNotificationManager.getInstance().getProfileInsightsNotification(notificationId, new CallbackTask.Callback() {
                    @Override
                    public void run(Object result, Exception e) {
                        onInsightLoaded((IProfileInsightNotificationData) result, e);
                    }

                    public void onInsightLoaded(IProfileInsightNotificationData insight, Exception e) {
                        // A null insight only skips tracking. Otherwise the monitor name maps to
                        // its display title, or the title stays empty when the insight has no
                        // monitor name.
                        if (insight != null) {
                            String monitorName = insight.getNotificationMonitorName();
                            String displayName = "";
                            if (!TextUtils.isEmpty(monitorName)) {
                                displayName = UiContext.getInstance().getResources().getTitle(monitorName);
                            }
                            UiContext.getInstance().getListener().trackEvent(displayName, insight.getNotificationType(), insight.isSuspicious(), "companion", "notification", "received", false);

                        }
                        PendingIntent pendingIntent;
                        Intent myIntent;
                        // push_notification_msg messages deep-link to a monitor screen picked by
                        // mapScreenName, with monitor_name and account_id bundled under that
                        // screen's key. Every other type opens the companion alert for this
                        // notification_id under start_companion_alert.
                        if (TextUtils.equals(msgType, "push_notification_msg")) {
                            String monitorName = data.getString("monitor_name");
                            String accountId = data.getString("account_id");
                            String screenName = data.getString("screen_to_open");
                            myIntent = new Intent(context, UiContext.getInstance().getResources().getFirstScreenClass());
                            Bundle bundle = new Bundle();
                            bundle.putString("monitor_name", monitorName);
                            bundle.putString("account_id", accountId);
                            screenName = mapScreenName(screenName);
                            // For an unknown screen the intent carries no extras and just opens
                            // the first screen.
                            if (!TextUtils.isEmpty(screenName)) {
                                myIntent.putExtra(screenName, bundle);
                            }
                        } else {
                            myIntent = new Intent(context, UiContext.getInstance().getResources().getFirstScreenClass());
                            Bundle bundle = new Bundle();
                            bundle.putString("notification_id", notificationId);
                            myIntent.putExtra("start_companion_alert", bundle);
                        }

                        // Because the request code is the id's hash, a later push with the same
                        // notification_id reuses this PendingIntent, and FLAG_UPDATE_CURRENT
                        // replaces its extras with the new ones.
                        pendingIntent = PendingIntent.getActivity(context, notificationId.hashCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                        // Auto-cancel removes the notification once tapped; the alert path in
                        // showNotification does not set this.
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setSmallIcon(AppResources.Drawable.ic_quataza_alert_small)
                                        .setContent(remoteViews)
                                        .setAutoCancel(true);


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mBuilder.setChannelId("ld_alert_channel");
                        }

                        mBuilder.setContentIntent(pendingIntent);
                        // Priority and sound take effect only below API 26; on newer systems the
                        // channel's importance governs instead.
                        mBuilder.setPriority(Notification.PRIORITY_HIGH);
                        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                        NotificationManager mNotifyMgr =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        // Posting under the same id as the intent means a repeat push with this
                        // notification_id replaces the visible notification rather than adding
                        // another.
                        mNotifyMgr.notify(notificationId.hashCode(), mBuilder.build());
                    }
                });
            }
        });

    }

    /**
     * Resolves monitor and account from the push, then refreshes that monitor's account summary.
     * Only in the refresh callback does it mark the first alert, optionally launch the training
     * popup, track the event and post the notification.
     */
    public static void showAlertNotification(final Context context, final Bundle data) {

        AlertNotifications.createAlertChannel(context);

        String monitorName = "";

        // Get monitor name
        if (TextUtils.isEmpty(data.getString("osp"))) {
            monitorName = data.getString("service");

        } else {
            monitorName = data.getString("osp");
        }


        // Account Id
        String accountId = "";
        // account_id takes precedence over monitor_id, just as osp does over service above. For
        // example, a push with only service and monitor_id uses those two values.
        if (TextUtils.isEmpty(data.getString("account_id"))) {
            accountId = data.getString("monitor_id");
        } else {
            accountId = data.getString("account_id");
        }

        // Without both parts no MonitorKey can be formed, so the push is dropped silently, with
        // neither a refresh nor a notification.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(monitorName)) {
            return;
        }
        // These are final copies so that the anonymous callback below can capture them.
        final String fhMonitorName = monitorName;
        final String fhAccountId = accountId;
        final String severity = data.getString("severity");

        // update summary data before displaying notification

        MonitorKey key = new MonitorKey(monitorName, accountId);
        MonitorStateManager.getInstance().updateMonitorAccountSummaryData(key, new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception e) {
                Integer resultCode = (Integer) result;
                handleUpdate(resultCode, e);
            }

            public void handleUpdate(Integer result, Exception e) {
                // The check means the first-alert flag is written once, on the first alert after
                // install or reset.
                if (!MonitorStateManager.getInstance().didReceivedFirstAlert()) {
                    MonitorStateManager.getInstance().setReceivedFirstAlert();
                }
                boolean isTrainingAlert = TextUtils.equals(data.getString("is_training_alert"), "true");
                // A training alert also shows its popup, with the push's data and the monitor and
                // account resolved above under the keys the popup reads.
                if (isTrainingAlert) {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                    // non-activity context, such as the service or receiver that handles pushes.
                    context.startActivity(new Intent(context, TrainingAlertPopupActivity.class).putExtras(data)
                            .putExtra("service", fhMonitorName).putExtra("account_id", fhAccountId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                String monitorDisplayName = UiContext.getInstance().getResources().getTitle(fhMonitorName);
                // Alert events are always tracked as suspicious, unlike companion events, which
                // take the insight's own flag.
                UiContext.getInstance().getListener().trackEvent(monitorDisplayName, data.getString("alert_type"), true, "alert", "notification", "received", false);


                boolean bNotificationNeedUpdate = false;
                // The flag is true only when the refresh returned status 200, and it is handed on
                // to showNotification.
                if (result == 200) {
                    bNotificationNeedUpdate = true;
                }

                AlertNotifications.showNotification(fhMonitorName, fhAccountId, context, data, bNotificationNeedUpdate);

            }
        });
    }

    /**
     * Derives one id per monitor key and severity; for example, a key string K with severity alert
     * hashes the string K:alert. The same id is the suffix of the counter's preference key, so
     * callers must pass the same severity when posting and cancelling.
     */
    public static int getNotificationId(MonitorKey key, String alertType) {
        String for_hash = key.getKey() + ":" + alertType;
        return for_hash.hashCode();
    }

    /**
     * Bumps a stored repeat counter for this id, then posts a custom notification styled by
     * severity. Tapping it opens the first screen with extras for the alert or info screen.
     */
    private static void showNotification(final String monitorName, final String accountId, Context context, Bundle data, boolean bNotificationNeedUpdate) {

        // Every lookup below, including the service, the package name and the pending intent, goes
        // through this locale-wrapped context rather than the raw one.
        Context wrappedContext = AppLocale.getInstance().wrapContext(context);

        MonitorKey key = new MonitorKey(monitorName, accountId);
        // A missing severity defaults to warning, which then drives the id, the layout and the
        // extras. For example, a push with no severity uses the hash of K:warning.
        String severity = "warning";
        if (!TextUtils.isEmpty(data.getString("severity"))) {
            severity = data.getString("severity");
        }
        // The same id later serves as the counter key, the request code and the notification id.
        int notificationID = AlertNotifications.getNotificationId(key, severity);
        String notification_type_hash_pref = "notification_type_hash:" + notificationID;

        NotificationsPreference prefs = new NotificationsPreference();
        // The badge shows the stored count plus one. For example, a third push for the same
        // monitor, account and severity, with no cancel in between, reads 2 and shows 3;
        // cancelNotification resets the count to 0.
        int counter = prefs.getPrefInt(notification_type_hash_pref) + 1;
        // The stored count is incremented before the severity check, so it rises even for severity
        // none, which posts nothing.
        prefs.setPrefInt(notification_type_hash_pref, prefs.getPrefInt(notification_type_hash_pref) + 1); // always increase count

        final NotificationManager mNotifyMgr =
                (NotificationManager) wrappedContext.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent = new Intent(wrappedContext, UiContext.getInstance().getResources().getFirstScreenClass());

        PendingIntent pendingIntent = null;
        // notifications with severity "none" are not shown
        if (severity != null && !severity.equals("none")) {
            // title1 and title2 fill the two title views, but the info layout shows only title1.
            String title1 = data.getString("notification_title_1");
            String title2 = data.getString("notification_title_2");
            String description = data.getString("notification_msg");

            RemoteViews remoteViews = AlertNotifications.buildNotificationViews(severity, wrappedContext.getPackageName(), title1, title2, description, counter);

            // warning and alert carry the payload under two extra keys, info under the
            // notification's key and start_info; other severities add no extras.
            if (TextUtils.equals(severity, "warning") || TextUtils.equals(severity, "alert")) {
                intent.putExtra("start_alert_from_notification", data);
                intent.putExtra("start_alert", data);

            } else if (TextUtils.equals(severity, "info")) {
                // The push's info type is a string; the info screen reads an int.
                if (data.getString("info_type") != null) {
                    // This overwrites the key in the caller's own bundle, the same object placed
                    // in both extras below. The stored string must parse as a decimal int.
                    data.putInt("info_type", Integer.parseInt(data.getString("info_type")));
                }
                intent.putExtra("start_alert_from_notification", data);
                intent.putExtra("start_info", data);
            }
            // Using notificationID as the request code keeps one PendingIntent per monitor,
            // account and severity, and FLAG_UPDATE_CURRENT swaps in the newest push's extras.
            pendingIntent = PendingIntent.getActivity(wrappedContext, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(wrappedContext)
                            .setSmallIcon(AppResources.Drawable.ic_quataza_alert_small)
                            .setContent(remoteViews);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId("ld_alert_channel");
            }

            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            // Only alert severity gets the bundled raw sound, through an android.resource URI; the
            // other severities set no sound on the builder.
            if (TextUtils.equals(severity, "alert")) {
                mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + wrappedContext.getPackageName() + "/" + AppResources.Raw.alert_sound));
            }

            // Reposting under the same id replaces the earlier notification, which now shows the
            // updated counter.
            mNotifyMgr.notify(notificationID, mBuilder.build());
        }
    }

    /**
     * Picks a layout by type, falling back to the generic custom_notification for any other type,
     * and type must not be null. It fills only non-empty texts, so layout defaults stay elsewhere,
     * and stamps the current time.
     */
    public static RemoteViews buildNotificationViews(String type, String packageName, String title1, String title2, String description, int counter) {

        int layoutId = AppResources.Layout.custom_notification;
        if (type.equals("info")) {
            layoutId = AppResources.Layout.custom_notification_info;
        } else if (type.equals("warning")) {
            layoutId = AppResources.Layout.custom_notification_warning;
        } else if (type.equals("companion")) {
            layoutId = AppResources.Layout.custom_notification_companion;
        } else if (type.equals("alert")) {
            layoutId = AppResources.Layout.custom_notification_alert;
        }

        RemoteViews remoteViews = new RemoteViews(packageName, layoutId);
        // Info layouts use only the title and text views and never show a counter; every other
        // type uses title1, title2 and text.
        if (type.equals("info")) {
            if (!TextUtils.isEmpty(title1)) {
                remoteViews.setTextViewText(AppResources.Id.title, title1);
            }
            if (!TextUtils.isEmpty(description)) {
                remoteViews.setTextViewText(AppResources.Id.text, description);
            }
        } else {
            // The counter view is shown only from the second repeat on. For example, counter 1
            // leaves the view as the layout defines it, while counter 3 shows 3.
            if (counter > 1) {
                remoteViews.setTextViewText(AppResources.Id.textCounter, String.valueOf(counter));
                remoteViews.setViewVisibility(AppResources.Id.textCounter, View.VISIBLE);
            }

            if (!TextUtils.isEmpty(title1)) {
                remoteViews.setTextViewText(AppResources.Id.title1, title1);

            }

            if (!TextUtils.isEmpty(title2)) {
                remoteViews.setTextViewText(AppResources.Id.title2, title2);

            }
            if (!TextUtils.isEmpty(description)) {
                remoteViews.setTextViewText(AppResources.Id.text, description);
            }
        }
        // The pattern follows the default locale, giving for example 3:07 PM. The time is when the
        // views are built, not when the notification is posted.
        String currentTimeString = new SimpleDateFormat("h:mm a").format(new Date());
        remoteViews.setTextViewText(AppResources.Id.textTime, currentTimeString);

        return remoteViews;
    }

    /**
     * Resets the repeat counter and removes the notification for this key and severity. The
     * severity must match the one used when posting (warning if the push had none), or a different
     * id is addressed.
     */
    public static void cancelNotification(MonitorKey key, String severity) {

        int notificationID = getNotificationId(key, severity);
        String notification_type_hash_pref = "notification_type_hash:" + notificationID;

        NotificationsPreference prefs = new NotificationsPreference();
        prefs.setPrefInt(notification_type_hash_pref, 0); // reset count

        // Errors while getting the service or cancelling are logged and swallowed, so the counter
        // reset above stays in effect even when the cancel fails.
        try {
            NotificationManager mNotifyMgr = (NotificationManager)
                    UiContext.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);


            mNotifyMgr.cancel(notificationID);
        } catch (Exception e) {
            LogHelper.log("notification Bar not exists");
        }
    }
}
