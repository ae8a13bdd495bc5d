/*
 * Builds and posts a high-priority notification telling the user that a monitored account's
 * session has expired. A started intent carries the account id and monitor name as string extras.
 * onHandleIntent turns them into a MonitorKey and passes it to showExpiredNotification, which
 * reads the monitor's current state to fill in the username and icon. The id derived from the key
 * is both the notification id and the PendingIntent request code. A repeat for the same account
 * therefore replaces the earlier notification, and SessionExpiryHandler can cancel it by
 * recomputing the same id.
 */
package com.quataza.websecurity.logdogui.localservice;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionExpiredService extends IntentService {

    /**
     * Derives an int from the account id and monitor name, so the poster and the canceller reach
     * the same notification without storing the id. For example, account "a1" with monitor "x"
     * hashes the string "SessionExpiredService:a1x".
     */
    public static int notificationId(MonitorKey key) {
        return ("SessionExpiredService:" + key.getAccountId() + key.getMonitorName()).hashCode();
    }

    public SessionExpiredService() {
        super("SessionExpiredService");
    }

    private void showExpiredNotification(MonitorKey key) {
        Context context = getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens the app's first screen with the key under "login_osp_name".
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent that has the same
        // request code.
        Intent intent = new Intent(context, UiContext.getInstance().getResources().getFirstScreenClass());
        intent.putExtra("login_osp_name", key);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId(key), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        IMonitorState item = MonitorStateManager.getInstance().getMonitorState(key);

        int layout = AppResources.Layout.custom_notification_info;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), layout);

        String notificationText = context.getResources().getString(AppResources.StringIds.session_expired_notification_text);

        // A missing or non-OSP state gives an empty username, since instanceof is false for null,
        // so the title's placeholder is filled with "".
        String username = item instanceof IOspMonitorStateManager ? ((IOspMonitorStateManager) item).getUserName() : "";
        String notificationTitle = String.format(context.getResources().getString(AppResources.StringIds.session_expired_notification_title), username);

        contentView.setTextViewText(AppResources.Id.title, notificationTitle);
        contentView.setTextViewText(AppResources.Id.text, notificationText);
        // The icon is looked up by the state's name, so it is set only when a state exists.
        if (null != item) {
            contentView.setImageViewResource(AppResources.Id.notificationIcon, UiContext.getInstance().getResources().getExtra(item.getMonitorStateName()));
        }

        // Shows the posting time in 12-hour form in the default locale, e.g. 3:05 PM.
        String timeText = (new SimpleDateFormat("h:mm a")).format(new Date());
        contentView.setTextViewText(AppResources.Id.textTime, timeText);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(AppResources.Drawable.ic_quataza_notify_small).setContent(contentView).setAutoCancel(true).setContentIntent(contentIntent);

        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        mNotificationManager.notify(notificationId(key), mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String accountId = intent.getStringExtra("account_id");
        String osp = intent.getStringExtra("monitor_name");
        // MonitorKey takes the name first and the account id second; SessionExpiryHandler builds
        // its key in the same order to cancel it.
        MonitorKey key = new MonitorKey(osp, accountId);
        showExpiredNotification(key);
    }

}
