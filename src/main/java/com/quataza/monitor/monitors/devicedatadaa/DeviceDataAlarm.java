/*
 * Schedules DeviceDataService to run every 15 minutes, starting 5 minutes after the call, but only
 * while the device data setting is enabled and no alarm is already registered.
 */
package com.quataza.monitor.monitors.devicedatadaa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.quataza.App;

public class DeviceDataAlarm {

	private static final long interval = 15 * DateUtils.MINUTE_IN_MILLIS;
	private static final long start = 5 * DateUtils.MINUTE_IN_MILLIS;

	public void start(Context context) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(context, DeviceDataService.class);
		// FLAG_NO_CREATE returns null unless a matching pending intent already exists, so this
		// lookup checks for an existing alarm without creating one.
		PendingIntent pendingIntent = PendingIntent.getService(context, "DeviceDataServiceAlarm".hashCode(),
				alarmIntent, PendingIntent.FLAG_NO_CREATE);

		if (App.getSettings().isDeviceDataEnabled() &&
				(null == pendingIntent)) {
			// The request code and intent must match the lookup above so that later calls find
			// this alarm and skip rescheduling.
			pendingIntent = PendingIntent.getService(context, "DeviceDataServiceAlarm".hashCode(), alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + start, interval,
					pendingIntent);

		}
	}
}
