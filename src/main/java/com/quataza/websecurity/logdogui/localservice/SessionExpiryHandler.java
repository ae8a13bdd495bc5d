/*
 * Reacts to a monitor's session becoming expired or restored. On expiry, updateSessionState tells
 * the UI listener and flags the session as expired. It then posts the expiry notification at once
 * through SessionExpiredService and sets a wake-up alarm to run that service again six hours
 * later. On restore, it cancels that alarm, removes the notification and clears the flag.
 * Cancelling finds the alarm only because both methods build the same service intent and the same
 * request code, hashed from the monitor name plus the account id.
 */
package com.quataza.websecurity.logdogui.localservice;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.ISessionExpiredListener;
import com.quataza.websecurity.logdogui.UiContext;

public class SessionExpiryHandler implements ISessionExpiredListener {

    @Override
    public void sessionChanged(IMonitorState item, boolean active) {
        updateSessionState(item, active);
    }

    /**
     * Calls on this handler are serialized, so the schedule and cancel steps of concurrent expiry
     * and restore events do not interleave.
     */
    public synchronized void updateSessionState(IMonitorState item, boolean active) {
        if (active) {
            UiContext.getInstance().getListener().onSessionExpired(item.getMonitorStateName());
            UiContext.getInstance().getListener().setSessionExpired(true);
            scheduleExpiryAlarm(item);
        } else {
            cancelExpiryAlarm(item);
            NotificationManager notif = (NotificationManager) QuataZaCommon.getInstance().getConfig().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Rebuilds the key in the same (name, accountId) order as
            // SessionExpiredService.onHandleIntent, so the hashed id equals the one that was
            // posted.
            notif.cancel(SessionExpiredService.notificationId(new MonitorKey(item.getMonitorStateName(), item.getMonitorStateAccountId())));
            UiContext.getInstance().getListener().setSessionExpired(false);
        }
    }

    private void scheduleExpiryAlarm(IMonitorState item) {
        Context context = QuataZaCommon.getInstance().getConfig().getContext();
        AlarmManager notif = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentToBroadCast = new Intent(context, SessionExpiredService.class);
        intentToBroadCast.putExtra("account_id", item.getMonitorStateAccountId());
        intentToBroadCast.putExtra("monitor_name", item.getMonitorStateName());
        // Notify now, then remind again six hours later
        context.startService(intentToBroadCast);
        // The request code keeps alarms for different monitors apart. Scheduling the same monitor
        // again reuses it, and AlarmManager.set with that PendingIntent replaces the pending
        // alarm.
        int requestCode = (item.getMonitorStateName() + item.getMonitorStateAccountId()).hashCode();
        PendingIntent operation = PendingIntent.getService(context, requestCode, intentToBroadCast, PendingIntent.FLAG_UPDATE_CURRENT);
        // 6 × 60 × 60 × 1000 = 21,600,000 ms after now.
        long expiryTime = System.currentTimeMillis() + 6 * 60 * 60 * 1000L;
        // RTC_WAKEUP fires at wall-clock time even while the device sleeps.
        notif.set(AlarmManager.RTC_WAKEUP, expiryTime, operation);
    }

    private void cancelExpiryAlarm(IMonitorState item) {
        try {
            Context context = QuataZaCommon.getInstance().getConfig().getContext();
            AlarmManager notif = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentToBroadCast = new Intent(context, SessionExpiredService.class);
            intentToBroadCast.putExtra("account_id", item.getMonitorStateAccountId());
            intentToBroadCast.putExtra("monitor_name", item.getMonitorStateName());
            int requestCode = (item.getMonitorStateName() + item.getMonitorStateAccountId()).hashCode();
            PendingIntent operation = PendingIntent.getService(context, requestCode, intentToBroadCast, PendingIntent.FLAG_UPDATE_CURRENT);
            notif.cancel(operation);
        } catch (Exception e) {
            LogHelper.logException(e);
        }
    }

}
