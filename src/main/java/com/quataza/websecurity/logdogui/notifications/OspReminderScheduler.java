/*
 * Keeps notification bookkeeping in the notifications preferences: it reads a stored count, and
 * once, guarded by a stored flag, arms a delayed broadcast alarm for the missing OSP check.
 */
package com.quataza.websecurity.logdogui.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quataza.websecurity.logdogui.UiContext;

public class OspReminderScheduler {

    /**
     * Synchronized on the class; it only reads the stored notifications_count.
     */
    public static synchronized int getNotificationsCount() {

        NotificationsPreference mDataStorage;
        int count = 0;

        mDataStorage = new NotificationsPreference();
        count = mDataStorage.getPrefInt("notifications_count");
        return count;
    }

    public static void scheduleMissingOspCheck(Context context) {
        // On the first call only, schedules a one-time broadcast alarm a day from now for the missing OSP check

        NotificationsPreference mDataStorage = new NotificationsPreference();

        // The flag is set before the alarm is armed, so every later call skips scheduling.
        boolean bAddLocalNotification = !mDataStorage.getPrefBoolean("first_time_osp_active");
        if (bAddLocalNotification) {

            mDataStorage.setPrefBoolean("first_time_osp_active", true);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent myIntent = new Intent(context, UiContext.getInstance().getResources().getSecondScreenClass());

            // 86,400,000 ms fits in an int; the same value also travels in the intent as
            // checkTime.
            int one_day_in_milliseconds = 1000 * 60 * 60 * 24;

            myIntent.putExtra("checkTime", one_day_in_milliseconds);

            myIntent.setAction("com.quataza.operation.MISSING_OSP_NOTIFICATION");
            // The fixed request code 3 with FLAG_UPDATE_CURRENT means any reschedule would reuse
            // and update this same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC does not wake the device, so the broadcast is delivered at the first wake after
            // the one-day mark.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + one_day_in_milliseconds, pendingIntent);
        }
    }
}
